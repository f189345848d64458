package com.landaren.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaren.combo.SDKInternalTracer;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.config.RuntimeConfig;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.landaren.standin.StandInServer;
import com.landaren.torvinor.TorviNorActivity;
import com.torvinor.framework.TorviNor;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, for tests and the start example (run under {@link GameHostRunner}): the
 * Application (ComboApplication, from the manifest) is already started; this opens the game's
 * activity, calls the SDK as a game does, reads what the game received, and acts as the user on
 * what the screen shows.
 */
public final class GameHost {
    private static Activity game;

    private GameHost() {
    }

    /** The local stand-in servers (already running). */
    public static StandInServer servers() {
        return StandInServer.get();
    }

    /**
     * The game's runtime_config.json with these "key=value" pairs put into its "ext" (e.g. jar_name,
     * channel_id), through ConfigCenter's own hotfix hook (index 2, loading the runtime config); none
     * clears the hook. GameHostRunner calls it before the game starts, with a test class's
     * {@link GameHostRunner.RuntimeExt}.
     */
    public static void runtimeExt(String... values) {
        if (values.length == 0) {
            ConfigCenter.m__m = null;
            return;
        }
        ConfigCenter.m__m = new RuntimeDirector() {
            @Override
            public boolean isRedirect(int index) {
                return index == 2; // loadRuntimeConfiguration
            }

            @Override
            public Object invocationDispatch(int index, Object receiver, Object... args) {
                try (InputStream in = ((Context) args[0]).getAssets().open("runtime_config.json")) {
                    JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    JSONObject ext = config.optJSONObject("ext") == null ? new JSONObject() : config.getJSONObject("ext");
                    for (String value : values) {
                        int eq = value.indexOf('=');
                        ext.put(value.substring(0, eq), value.substring(eq + 1));
                    }
                    config.put("ext", ext);
                    return new RuntimeConfig(config.toString());
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * While the login module is not in the build, SDKInternalTracer's report (which reads the login
     * module, and so throws without it) stops every call and every reply; this patches that one
     * report out through the tracer's own hotfix hook, for the current test only (GameHostRunner
     * clears it). Drop its uses once the login module is in.
     */
    public static void withoutLoginTracer() {
        SDKInternalTracer.m__m = new RuntimeDirector() {
            @Override
            public boolean isRedirect(int index) {
                return index == 6; // reportInternal
            }

            @Override
            public Object invocationDispatch(int index, Object receiver, Object... args) {
                return null;
            }
        };
    }

    /** Opens the game's activity (created, started, resumed, visible). */
    public static Activity openGame() {
        launched.clear();
        game = Robolectric.buildActivity(TorviNorActivity.class).setup().get();
        settle();
        return game;
    }

    /**
     * Opens the Unreal game's activity (com.landaren.combo.TorviNorActivity), in a sandbox of
     * {@link GameHostRunner.UnrealGame}: it takes its bridge from TransferBridgeFactory.
     */
    public static Activity openUnrealGame() {
        launched.clear();
        game = Robolectric.buildActivity(com.landaren.combo.TorviNorActivity.class).setup().get();
        settle();
        return game;
    }

    private static com.landaren.combo.ComboForUnreal unreal() {
        return game instanceof com.landaren.combo.TorviNorActivity ? ((com.landaren.combo.TorviNorActivity) game).mComboForUnreal : null;
    }

    public static Activity game() {
        return game;
    }

    /** TorviNor.invoke as the game calls it (an Unreal game: its ComboForUnreal's), then lets the SDK's posted work run. */
    public static void invoke(String funcName, String params, int index) {
        if (unreal() != null) {
            unreal().invoke(funcName, params, index);
        } else {
            TorviNor.invoke(funcName, params, index);
        }
        settle();
    }

    /** TorviNor.invokeReturn as the game calls it (an Unreal game: its ComboForUnreal's). */
    public static String invokeReturn(String funcName, String params) {
        String result = unreal() != null ? unreal().invokeReturn(funcName, params) : TorviNor.invokeReturn(funcName, params);
        settle();
        return result;
    }

    /** Every message the game received so far: {target, method, message}. */
    public static List<String[]> received() {
        return unreal() != null ? com.landaren.standin.UnrealEngine.received() : UnityPlayer.received();
    }

    /**
     * The system opening a link (a tap in a browser or another app): the activity the manifest's
     * intent filters pick for it, then the activity that one starts (it becomes the game's).
     */
    public static Activity openLink(String uri) throws ClassNotFoundException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        if (info == null) {
            throw new IllegalStateException("no activity opens " + uri);
        }
        link.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity entry = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), link).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        settle();
        return entry;
    }

    /** Waits (running the main looper) for the next message to the game's method after {@code from} messages. */
    public static String awaitMessage(String method, int from, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            List<String[]> all = received();
            for (int i = from; i < all.size(); i++) {
                if (all.get(i)[1].equals(method)) {
                    return all.get(i)[2];
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            step();
        }
    }

    /** Runs the main looper until nothing new reaches the game for a short while. */
    public static void settle() {
        settle(300, 5000);
    }

    public static void settle(long quietMs, long maxMs) {
        long start = System.currentTimeMillis();
        long lastChange = start;
        int last = received().size();
        while (System.currentTimeMillis() - start < maxMs) {
            step();
            int now = received().size();
            if (now != last) {
                last = now;
                lastChange = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - lastChange >= quietMs && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Lets ms milliseconds pass for the SDK: its clock (delayed work runs when due) and real time. */
    public static void passTime(long ms) {
        for (long passed = 0; passed < ms; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(100, ms - passed)));
            try {
                Thread.sleep(Math.min(100, ms - passed));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        settle();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        launchStartedActivities();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    private static final List<Intent> toOtherApps = new ArrayList<>();

    /** The intents the SDK sent to other apps' activities (which are not here), oldest first. */
    public static List<Intent> sentToOtherApps() {
        return new ArrayList<>(toOtherApps);
    }

    /**
     * The system's part when the SDK starts one of its activities: Robolectric only records the
     * intent, so each started activity is created, started and resumed here, and destroyed once it
     * has finished, as the system would.
     */
    private static void launchStartedActivities() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (launched.get(i).get().isFinishing()) {
                launched.remove(i).pause().stop().destroy();
            }
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                toOtherApps.add(next);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                launched.add(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                toOtherApps.add(next);
                System.out.println("[host] no activity " + next.getComponent().getClassName());
            }
        }
    }

    /**
     * What the device's camera sees from now on (the camera stand-in's scene): a QR code of text,
     * made with zxing, black on white; the user allows the camera.
     */
    public static void cameraSees(String text) throws IOException {
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 400, 400);
        g.setColor(java.awt.Color.BLACK);
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (matrix.get(x, y)) {
                        g.fillRect(50 + x, 50 + y, 1, 1);
                    }
                }
            }
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
        g.dispose();
        javax.imageio.ImageIO.write(image, "png", file);
        System.setProperty(com.landaren.standin.camera.CameraFeed.IMAGE_SETTING, file.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** The windows on screen, bottom first. */
    public static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** Types text into the field whose hint or id name is {@code hintOrId} (topmost window first). */
    public static void typeInto(String hintOrId, String text) {
        View field = find(v -> v instanceof TextView && (hintOrId.equals(String.valueOf(((TextView) v).getHint()))
                || hintOrId.equals(idName(v))));
        if (field == null) {
            throw new IllegalStateException("no field with hint or id " + hintOrId + " on screen");
        }
        field.requestFocus();
        ((TextView) field).setText(text);
        settle();
    }

    /** Whether a view on screen shows {@code text} (or part of it). */
    public static boolean shows(String text) {
        return find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    /** Clicks the view that shows {@code text} (or has that id name), or its nearest clickable parent. */
    public static void click(String text) {
        View view = find(v -> (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                || text.equals(idName(v)));
        if (view == null) {
            view = find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
        }
        if (view == null) {
            throw new IllegalStateException("nothing showing " + text + " on screen");
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle();
    }

    /** Saves a PNG of what the screen shows: every window, drawn bottom first. */
    public static void savePng(File file) throws IOException {
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View window : windows()) {
            if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0) {
                continue;
            }
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The script of the web page on screen (it can't run here) calls the app: {@code bridge.method(arg)}
     * on the JavaScript interface the SDK added to that page's WebView under {@code bridge}.
     */
    public static void pageCall(String bridge, String method, String arg) {
        // a page's script runs while its view is still hidden (e.g. behind a loading cover)
        View page = null;
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0 && page == null; i--) {
            page = findPage(windows.get(i), bridge);
        }
        if (page == null) {
            throw new IllegalStateException("no web page with the bridge " + bridge + " on screen");
        }
        Object target = shadowOf((WebView) page).getJavascriptInterface(bridge);
        try {
            Method call = target.getClass().getMethod(method, String.class);
            if (!call.isAnnotationPresent(JavascriptInterface.class)) {
                throw new IllegalStateException(method + " is not open to the page's script");
            }
            call.invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    private static View findPage(View view, String bridge) {
        if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface(bridge) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPage(((ViewGroup) view).getChildAt(i), bridge);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The script of the web page on screen calls its server: POSTs the JSON {@code body} to {@code url}
     * (https://HOST/PATH reaches the stand-in server, as the host's web engine fetches pages) and
     * answers the response body. Like the page's script, it sends the page's action ticket (the
     * {@code action_ticket} of the page's URL) unless the body names one.
     */
    public static String pageFetch(String url, String body) {
        // the script sends the action ticket its page was opened with
        View page = null;
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0 && page == null; i--) {
            page = findPage(windows.get(i), "MiHoYoSDKInvoke");
        }
        String pageUrl = page == null ? null : shadowOf((WebView) page).getLastLoadedUrl();
        String ticket = pageUrl == null ? null : Uri.parse(pageUrl).getQueryParameter("action_ticket");
        if (ticket != null && !body.contains("\"action_ticket\"")) {
            body = body.trim().replaceAll("^\\{\\s*\\}$|^$", "{}").equals("{}") ? "{\"action_ticket\":\"" + ticket + "\"}"
                    : body.replaceFirst("^\\s*\\{", "{\"action_ticket\":\"" + ticket + "\",");
        }
        String fetched = url.startsWith("https://") ? StandInServer.get().base() + "/" + url.substring("https://".length()) : url;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fetched).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Match {
        boolean test(View view);
    }

    private static View find(Match match) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Match match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            // a view built in code has no id: its tag (if a string) names it
            return view.getTag() instanceof String ? (String) view.getTag() : null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
