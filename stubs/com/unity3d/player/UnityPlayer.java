// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not to be had
// here. It is the game's view and the way messages reach the game: UnitySendMessage prints each
// message and records it, so runs and tests can read what the game received.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private static final List<String[]> received = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Delivers a message to the game object's method: printed and recorded. */
    public static void UnitySendMessage(String target, String method, String message) {
        synchronized (received) {
            received.add(new String[]{target, method, message});
        }
        System.out.println("[game] " + target + "." + method + " <- " + message);
    }

    /** The messages the game received so far, each {target, method, message}, oldest first. */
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

    public void resume() {
    }

    public void pause() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
