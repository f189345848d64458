package com.landaren.host;

import com.landaren.combo.ComboForUnreal;
import com.landaren.standin.UnrealEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Links ComboForUnreal's native UnrealSendMessage to the stand-in of the Unreal engine's side
 * (stubs: UnrealEngine), as the engine's native library would on a device.
 */
@Implements(ComboForUnreal.class)
public class ShadowComboForUnreal {
    @Implementation
    protected void UnrealSendMessage(String strObjName, String strFuncName, String strParam) {
        UnrealEngine.UnrealSendMessage(strObjName, strFuncName, strParam);
    }
}
