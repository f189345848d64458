package com.landaren.hotfix.runtime.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.landaren.hotfix.runtime.helper.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest {

    @Test
    public void unsignedPatchIsRefusedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "patch.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a signed patch".getBytes());
        }
        PatchManager manager = new PatchManager(Storage.targetInstance(context, "test"));
        final int[] reported = {-1};
        manager.setPatchActionListener(new PatchManager.IPatchActionListener() {
            public void onPatchInstalled(int result) { reported[0] = result; }
            public void onPatchUninstall() { }
            public void onPatchDegrade() { }
        });

        int code = manager.installPatch(context, file, null);

        assertEquals(Patch.PATCH_ERROR_INCOMPLETE, code);
        assertEquals(code, reported[0]);
        assertFalse(file.exists());
        assertNull(manager.currentPatch());
    }
}
