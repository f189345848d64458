/*
 * Base class for the app's patch supervisor, which is also an event reporter. Elekto.init injects
 * the PatchManager first and the Storage second. Setting the storage fires the whenReady hook, so
 * a subclass can rely on both getters from whenReady onward.
 */
package com.landaren.hotfix.runtime;

import com.landaren.hotfix.runtime.event.IReport;
import com.landaren.hotfix.runtime.helper.Storage;
import com.landaren.hotfix.runtime.patch.IPatchSupervisor;
import com.landaren.hotfix.runtime.patch.PatchManager;

public abstract class AbstractPatchSupervisor implements IPatchSupervisor, IReport {
    private PatchManager mPatchManager;
    private Storage mStorage;

    void setPatchManager(PatchManager patchManager){
        mPatchManager=patchManager;
    }

    void setStorage(Storage storage){
        mStorage=storage;
        whenReady();
    }

    protected void whenReady(){}

    protected PatchManager getPatchManager(){
        return mPatchManager;
    }

    protected Storage getStorage(){
        return mStorage;
    }
}
