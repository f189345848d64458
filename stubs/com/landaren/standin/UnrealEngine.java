// Stands in for the Unreal engine's side of the game (its native library, which is not here):
// ComboForUnreal.UnrealSendMessage is a native method the engine provides to deliver a message to
// the game. Here each message is printed ([game] object.method <- message) and recorded, as the
// Unity stand-in does, so runs and tests can read what the game received. Under Robolectric the
// shadow com.landaren.host.ShadowComboForUnreal (src/test/java) links the native method to it.
package com.landaren.standin;

import java.util.ArrayList;
import java.util.List;

public final class UnrealEngine {
    private static final List<String[]> received = new ArrayList<>();

    private UnrealEngine() {
    }

    /** Delivers a message to the game object's method: printed and recorded. */
    public static void UnrealSendMessage(String strObjName, String strFuncName, String strParam) {
        synchronized (received) {
            received.add(new String[]{strObjName, strFuncName, strParam});
        }
        System.out.println("[game] " + strObjName + "." + strFuncName + " <- " + strParam);
    }

    /** The messages the game received so far, each {object, method, message}, oldest first. */
    public static List<String[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }
}
