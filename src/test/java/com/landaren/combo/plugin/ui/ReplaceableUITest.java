/*
 * Tests the replaceable UI. The first test registers Common.Toast through the job bridge, so a
 * toast shown by the SDK is sent to the game as an OnShowUI message with its text and type. The
 * second registers a full-screen alert event together with its elements. Showing it starts
 * AlertActivity for that event name, and clicking the confirm element's label runs that element's
 * action.
 */
package com.landaren.combo.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landaren.combo.AlertActivity;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.torvinor.framework.module.JobCalls;
import com.torvinor.openapi.ComboApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import kotlin.Unit;

/** The replaceable UI: a game-drawn toast through the plugin bridge, and the SDK's full-screen alert. */
@RunWith(GameHostRunner.class)
public class ReplaceableUITest {

    @Test
    public void toastOfAGameRegisteredUiIsSentToTheGameToDraw() throws Exception {
        GameHost.openGame();
        int from = GameHost.received().size();
        // Registering the event name makes the game draw Common.Toast from now on.
        JobCalls.invoke("ui_plugin_register", "{\"event_name\":\"Common.Toast\"}", -1);

        // as the SDK's modules show a toast
        ReplaceableUIManager.INSTANCE.showToast("Saved", "positive");

        // The toast reaches the game as an OnShowUI message that carries both the text and its
        // type.
        String shown = GameHost.awaitMessage("OnShowUI", from, 3000);
        assertNotNull(shown);
        assertTrue(shown.contains("Saved"));
        assertTrue(shown.contains("positive"));
    }

    @Test
    public void nativeAlertShowsFullScreenAndItsButtonRunsTheElementAction() {
        Activity game = GameHost.openGame();
        // A one-element array, so the confirm action's lambda can write to it.
        final boolean[] confirmed = {false};
        BaseActivityComboUIEvent<IUILifecycle> alert = new BaseActivityComboUIEvent<IUILifecycle>("Common.AlertNative") {
            @Override
            public IUILifecycle getLifecyclePresenter() {
                return IUILifecycle.NONE.INSTANCE;
            }

            @Override
            public void show() {
                // Starts the alert from the current activity. The test expects this to be the game
                // activity and reads the started intent from it.
                Activity current = ComboApplication.getCurrentActivity();
                // The extra names the event, so AlertActivity can find this event's elements.
                startActivity(current, new Intent(current, AlertActivity.class).putExtra(AlertActivity.ALTER_CLASS_KEY, "Common.AlertNative"));
            }

            @Override
            public void closeActivity(Activity activity) {
                activity.finish();
            }
        };
        // the elements a module gives its alert
        IElementsManager elements = ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(alert);
        // Each element name starts with the event name "Common.AlertNative".
        elements.registerElement(ComboElementFactory.INSTANCE.baseElement("Common.AlertNative.Notice", (p, c) -> Unit.INSTANCE, "A new version is ready", true, null));
        elements.registerElement(ComboElementFactory.INSTANCE.baseElement("Common.AlertNative.CloseButton", (p, c) -> Unit.INSTANCE, "Later", true, null));
        elements.registerElement(ComboElementFactory.INSTANCE.baseElement("Common.AlertNative.ConfirmButton", (JSONObject p, com.landaren.combo.interf.INormalCallback c) -> {
            confirmed[0] = true;
            return Unit.INSTANCE;
        }, "Update", true, null));
        elements.registerElement(ComboElementFactory.INSTANCE.baseElement("Common.AlertNative.CheckBox", (p, c) -> Unit.INSTANCE, "", false, null));

        // showUI looks up the registered event and leads to the show override above.
        ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.AlertNative").showUI();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the alert activity is built from it by
        // hand.
        Robolectric.buildActivity(AlertActivity.class, started).setup();
        GameHost.settle();

        // The confirm element's label is shown on screen, and clicking it runs the action that
        // sets the flag.
        GameHost.click("Update");
        assertTrue(confirmed[0]);
    }
}
