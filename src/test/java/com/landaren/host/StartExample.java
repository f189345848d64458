package com.landaren.host;

import com.landaren.standin.account.ComboStandIn;
import com.landaren.standin.account.QRLoginStandIn;
import com.landaren.standin.account.StandInAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start example (README): the host's and the user's part only. Boots the app from the
 * manifest, starts the stand-in servers, opens the game's activity, then feeds one call a line
 * (from -Dstart.file, or -Dstart.lines with lines separated by " ;; "):
 * <pre>
 *   funcName params          TorviNor.invoke(funcName, params, index), index counting from 1
 *   return funcName params   TorviNor.invokeReturn(funcName, params); prints the result
 *   type HINT_OR_ID text     types text into the field with that hint or id
 *   click TEXT               clicks the view showing TEXT (or with that id)
 *   open URI                 the system opens a link (the activity the manifest picks for it)
 *   wait MS                  lets the SDK run for MS milliseconds
 *   tap TITLE                taps the shown notification with that title
 *   camera TEXT              the device camera sees a QR code of TEXT; "passport-code" or
 *                            "combo-code": the code another device shows for a new QR login
 *   # ...                    a comment
 * </pre>
 * In a line, ${standin} stands for the stand-in servers' base URL (http://127.0.0.1:PORT) and
 * ${files} for the app's files folder, e.g. for the files a game has the download module fetch;
 * ${sms AREA MOBILE} for the code of that phone's last SMS from the passport (what the player reads).
 * Every message the game receives is printed as it arrives ([game] ...). With -Dstart.png=DIR a
 * PNG of the screen is saved after each line. With -Dstart.engine=unreal the game is an Unreal game
 * (com.landaren.combo.TorviNorActivity, no Unity bridge): calls go to its ComboForUnreal.
 * -Dstart.push=true: the combo server's config switches push on (push_enable, off by default).
 * -Dstart.withoutLoginTracer=true patches out the
 * tracer's report that needs the login module, while that module is out of the build.
 */
@RunWith(GameHostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void run() throws Exception {
        List<String> lines = new ArrayList<>();
        String file = System.getProperty("start.file");
        if (file != null && !file.isEmpty()) {
            lines.addAll(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
        }
        String inline = System.getProperty("start.lines");
        if (inline != null && !inline.isEmpty()) {
            lines.addAll(Arrays.asList(inline.split(" ;; ")));
        }
        String png = System.getProperty("start.png");
        System.out.println("[host] stand-in servers at " + GameHost.servers().base());
        // the runtime's last handler: on a device the app would end here; the host only reports it
        Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
                System.out.println("[host] uncaught in " + thread.getName() + ": " + e + " (the app would end here)"));
        if (Boolean.getBoolean("start.push")) {
            GameHost.servers().register(new ComboStandIn(true));
            System.out.println("[host] combo stand-in: push_enable on");
        }
        if (Boolean.getBoolean("start.withoutLoginTracer")) {
            // until the login module is in the build (see README)
            GameHost.withoutLoginTracer();
            System.out.println("[host] SDKInternalTracer's report patched out (no login module in the build)");
        }
        // the device's storage has room (Robolectric's StatFs reports none unless told; the
        // downloader checks it)
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        if ("unreal".equals(System.getProperty("start.engine"))) {
            GameHost.openUnrealGame(); // a sandbox without the Unity bridge (GameHostRunner)
        } else {
            GameHost.openGame();
        }
        System.out.println("[host] game activity open: " + GameHost.game().getClass().getName());
        int index = 0;
        int shot = 0;
        for (String raw : lines) {
            String line = raw.trim().replace("${standin}", GameHost.servers().base())
                    .replace("${files}", GameHost.game().getFilesDir().getPath());
            // ${sms AREA MOBILE}: the code that phone's last SMS from the passport carried (the player reads it)
            java.util.regex.Matcher sms = java.util.regex.Pattern.compile("\\$\\{sms ([^\\s}]+) ([^\\s}]+)\\}").matcher(line);
            while (sms.find()) {
                line = line.replace(sms.group(), String.valueOf(StandInAccounts.lastCaptcha(sms.group(1), sms.group(2))));
                sms = java.util.regex.Pattern.compile("\\$\\{sms ([^\\s}]+) ([^\\s}]+)\\}").matcher(line);
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "return": {
                        String[] call = rest.split("\\s+", 2);
                        System.out.println("= " + GameHost.invokeReturn(call[0], call.length > 1 ? call[1] : ""));
                        break;
                    }
                    case "type": {
                        String[] field = rest.split("\\s+", 2);
                        GameHost.typeInto(field[0], field.length > 1 ? field[1] : "");
                        break;
                    }
                    case "click":
                        GameHost.click(rest);
                        break;
                    case "open":
                        System.out.println("[host] link opened by " + GameHost.openLink(rest).getClass().getName());
                        break;
                    case "wait":
                        GameHost.passTime(Long.parseLong(rest));
                        break;
                    case "tap": {
                        android.app.Notification shown = null;
                        for (android.app.Notification n : org.robolectric.Shadows.shadowOf((android.app.NotificationManager)
                                GameHost.game().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                            if (rest.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) {
                                shown = n;
                            }
                        }
                        if (shown == null) {
                            System.out.println("[host] no notification shows " + rest);
                        } else {
                            shown.contentIntent.send();
                            GameHost.settle();
                        }
                        break;
                    }
                    case "camera": {
                        String code = rest.equals("passport-code") ? QRLoginStandIn.newPassportCode(4, "PC Game")
                                : rest.equals("combo-code") ? QRLoginStandIn.newComboCode(4, "PC Game") : rest;
                        System.out.println("[host] camera sees a QR code: " + code);
                        GameHost.cameraSees(code);
                        break;
                    }
                    case "page": {
                        // page BRIDGE.METHOD ARG: the page's script calls the app
                        String[] call = rest.split("\\s+", 2);
                        int dot = call[0].lastIndexOf('.');
                        GameHost.pageCall(call[0].substring(0, dot), call[0].substring(dot + 1), call.length > 1 ? call[1] : "");
                        break;
                    }
                    case "fetch": {
                        // fetch URL JSON: the page's script calls its server
                        String[] call = rest.split("\\s+", 2);
                        System.out.println("= " + GameHost.pageFetch(call[0], call.length > 1 ? call[1] : ""));
                        break;
                    }
                    default:
                        GameHost.invoke(words[0], rest, ++index);
                }
            } catch (RuntimeException | android.app.PendingIntent.CanceledException e) {
                System.out.println("! " + e);
                // as on a device, an exception out of the game's call is uncaught on its thread: the
                // default handler (the APM's crash capture, once started) gets it
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
            if (png != null && !png.isEmpty()) {
                File out = new File(png, String.format("%02d.png", ++shot));
                GameHost.savePng(out);
                System.out.println("[host] screen: " + out.getPath());
            }
        }
    }
}
