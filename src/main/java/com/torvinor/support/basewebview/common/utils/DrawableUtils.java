/*
 * Builds Android drawables from files in the app's assets folder and from colors: plain images,
 * images scaled to a given size, nine-patch images (one of them sized to fit the screen as a
 * WebView background), and StateListDrawable selectors for pressed, focused, disabled, selected
 * and checked states. The color and path selector overloads turn their inputs into drawables and
 * all end in newSelector with four drawables, where -1 or an empty string means no drawable for
 * that state. Most methods first check the static m__m: when it is non-null and isRedirect is true
 * for the method's own index (0 to 15), the arguments are boxed into an array and the cast result
 * of invocationDispatch with that index is returned instead of the local body. An asset that
 * cannot be opened gives a null drawable or a missing state rather than an exception.
 */
package com.torvinor.support.basewebview.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.trace.KibanaDataReport;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableUtils {

    /**
     * Decodes the asset at its own size through the resources, so the density handling is left to
     * Drawable.createFromResourceStream; the stream is closed by try-with-resources, and an
     * IOException on open or read returns null.
     */
    public static Drawable getDrawable(Context context, String name) {
        if (m__m == null || !m__m.isRedirect(0)) {
            try (InputStream inputStream = context.getAssets().open(name)) {
                return Drawable.createFromResourceStream(context.getResources(), null, inputStream, name);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // Index 0 here matches the isRedirect(0) check above; each method pairs its own index
            // in both places, so an index must not be reused by another method.
            Object[] redirect = new Object[]{context, name};
            return (Drawable) m__m.invocationDispatch(0, null, redirect);
        }
    }

    /**
     * Shorthand for a selector with only a normal and a pressed color: the -1 arguments leave the
     * focused and disabled states out.
     */
    public static StateListDrawable newSelector(int color, int colorPressed) {
        if (m__m == null || !m__m.isRedirect(1)) {
            return newSelector(color, colorPressed, -1, -1);
        } else {
            Object[] redirect = new Object[]{Integer.valueOf(color), Integer.valueOf(colorPressed)};
            return (StateListDrawable) m__m.invocationDispatch(1, null, redirect);
        }
    }

    /**
     * Passing -1 as the height selects the branch of the four-argument version that keeps the
     * image's aspect ratio, so only the width needs to be known.
     */
    public static Drawable getDrawable(Context context, String name, float width) throws IOException {
        if (m__m == null || !m__m.isRedirect(2)) {
            return getDrawable(context, name, width, -1);
        } else {
            Object[] redirect = new Object[]{context, name, Float.valueOf(width)};
            return (Drawable) m__m.invocationDispatch(2, null, redirect);
        }
    }

    /**
     * Scales the decoded asset to width by height in pixels, or to width with the aspect kept when
     * height is -1; it returns null if the asset cannot be opened or the scaled copy cannot be
     * created.
     */
    public static Drawable getDrawable(Context context, String name, float width, float height) {
        Bitmap bitmap;
        if (m__m == null || !m__m.isRedirect(3)) {
            InputStream inputStream;
            try {
                inputStream = context.getAssets().open(name);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            bitmap = BitmapFactory.decodeStream(inputStream);
            int realWidth = bitmap.getWidth();
            int realHeight = bitmap.getHeight();
            // With height -1 the expression reduces to width / realWidth, the same as widthScale,
            // so the aspect is kept: a 200x100 image with width 100 gets 100/200*100/100 = 0.5 on
            // both axes and becomes 100x50.
            float heightScale = height == -1 ? (float) realHeight / realWidth * width / realHeight : height / (float) realHeight;
            float widthScale = width / realWidth;

            Matrix matrix = new Matrix();
            // A single matrix lets createBitmap resample once with filtering (the true argument)
            // instead of decoding and scaling in separate passes.
            matrix.postScale(widthScale, heightScale);

            Bitmap baseBitmap;
            try {
                // The decoded bitmap is scaled in one pass by the matrix; if this throws, the
                // failure is reported with the source size and null is returned after closing
                // the stream.
                baseBitmap = Bitmap.createBitmap(bitmap, 0, 0, realWidth, realHeight, matrix, true);
            } catch (Exception e) {
                LogUtils.w(e);
                //上报统计
                HashMap<String, Object> property = new HashMap<>();
                // The report carries the source size, not the target, so a failure can be tied to
                // the image that was too large or malformed; tk_code is fixed at -1 for this
                // failure.
                property.put("module", "utils");
                property.put("function", "get_drawable");
                property.put("tk_code", -1);
                property.put("tk_message", e.getMessage());
                property.put("width", realWidth);
                property.put("height", realHeight);
                KibanaDataReport.Companion.getInstance().report(property);
                // The stream is still open at this point because it is closed by hand rather than
                // by try-with-resources, so this early return has to close it too.
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                return null;
            }

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is wrapped with the context's resources so the drawable takes the display
            // density for its intrinsic size.
            return new BitmapDrawable(context.getResources(), baseBitmap);
        } else {
            Object[] redirect = new Object[]{context, name, Float.valueOf(width), Float.valueOf(height)};
            return (Drawable) m__m.invocationDispatch(3, null, redirect);
        }
    }

    /**
     * Returns null only when the asset cannot be opened; a decode failure still yields a
     * BitmapDrawable whose bitmap is null, which callers such as createHalfCircleNinePatch test
     * for.
     */
    public static BitmapDrawable getBitmapDrawable(Context context, String name) {
        if (m__m == null || !m__m.isRedirect(4)) {
            InputStream inputStream;
            try {
                inputStream = context.getAssets().open(name);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // The stream is closed after decoding, and a null decode result gives a BitmapDrawable
            // with no bitmap.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } else {
            Object[] redirect = new Object[]{context, name};
            return (BitmapDrawable) m__m.invocationDispatch(4, null, redirect);
        }
    }

    /**
     * 创建一个selector。供Android sdk 使用，所有颜色均为argb格式。
     * 规则为:
     * <ul>
     * <li>当color不为-1时才使用它。
     * <li>设置优先级：colorChecked &gt; colorPressed &gt; colorDisabled &gt; color
     *
     * @param color         常态色值，优先级最低。
     * @param colorPressed  按下色值.
     * @param colorChecked  获得焦点时的色值。
     * @param colorDisabled 非 state_enabled（禁用）状态的色值。
     */
    public static StateListDrawable newSelector(int color, int colorPressed, int colorChecked, int colorDisabled) {
        if (m__m == null || !m__m.isRedirect(5)) {
            Drawable drawable = null;
            Drawable drawablePressed = null;
            Drawable drawableChecked = null;
            Drawable drawableDisabled = null;

            // -1 is 0xFFFFFFFF as an ARGB int, which is opaque white, so opaque white can never be
            // given as a state color here; any other value, including 0 (fully transparent), is
            // used.
            if (color != -1) {
                drawable = new ColorDrawable(color);
            }
            if (colorPressed != -1) {
                drawablePressed = new ColorDrawable(colorPressed);
            }
            if (colorChecked != -1) {
                drawableChecked = new ColorDrawable(colorChecked);
            }
            if (colorDisabled != -1) {
                drawableDisabled = new ColorDrawable(colorDisabled);
            }

            return newSelector(drawable, drawablePressed, drawableChecked, drawableDisabled);
        } else {
            Object[] redirect = new Object[]{Integer.valueOf(color), Integer.valueOf(colorPressed), Integer.valueOf(colorChecked), Integer.valueOf(colorDisabled)};
            return (StateListDrawable) m__m.invocationDispatch(5, null, redirect);
        }
    }

    /**
     * 创建一个selector。根据图片的路径，创建正常状态与pressed状态的图片
     *
     * @param context    上下文
     * @param src        图片路径
     * @param pressedSrc pressed状态图片路径
     */
    public static StateListDrawable newSelector(Context context, String src, String pressedSrc) {
        if (m__m == null || !m__m.isRedirect(6)) {
            // The empty strings make the five-argument version skip the focused and disabled
            // states, since it loads only non-empty paths.
            return newSelector(context, src, pressedSrc, "", "");
        } else {
            Object[] redirect = new Object[]{context, src, pressedSrc};
            return (StateListDrawable) m__m.invocationDispatch(6, null, redirect);
        }
    }

    /**
     * 创建一个selector。
     * <ul>
     * <li>当src不为空时才使用它。
     * <li>设置优先级：srcChecked &gt; srcPressed &gt; srcDisabled &gt; src
     *
     * @param context       上下文
     * @param src           常态资源。
     * @param srcPressed    pressed状态资源。
     * @param srcChecked    获得焦点状态资源。
     * @param srcDisabled   非 state_enabled（禁用）状态资源
     */
    public static StateListDrawable newSelector(Context context, String src, String srcPressed, String srcChecked, String srcDisabled) {
        if (m__m == null || !m__m.isRedirect(7)) {
            // Each non-empty path is loaded with the two-argument getDrawable, so a path that
            // cannot be opened becomes null and that state is left out of the selector rather than
            // failing the whole call.
            Drawable drawable = !TextUtils.isEmpty(src) ? getDrawable(context, src) : null;
            Drawable drawablePressed = !TextUtils.isEmpty(srcPressed) ? getDrawable(context, srcPressed) : null;
            Drawable drawableChecked = !TextUtils.isEmpty(srcChecked) ? getDrawable(context, srcChecked) : null;
            Drawable drawableDisabled = !TextUtils.isEmpty(srcDisabled) ? getDrawable(context, srcDisabled) : null;

            return newSelector(drawable, drawablePressed, drawableChecked, drawableDisabled);
        } else {
            Object[] redirect = new Object[]{context, src, srcPressed, srcChecked, srcDisabled};
            return (StateListDrawable) m__m.invocationDispatch(7, null, redirect);
        }
    }

    /**
     * 创建一个selector。
     * <ul>
     * <li>设置优先级：drawablePressed &gt; drawable
     *
     * @param drawable         常态Drawable。
     * @param drawablePressed 按下状态的Drawable。
     */
    public static StateListDrawable newSelector(Drawable drawable, Drawable drawablePressed) {
        if (m__m == null || !m__m.isRedirect(8)) {
            // Null focused and disabled drawables mean only the pressed entry and the default
            // entries are added.
            return newSelector(drawable, drawablePressed, null, null);
        } else {
            Object[] redirect = new Object[]{drawable, drawablePressed};
            return (StateListDrawable) m__m.invocationDispatch(8, null, redirect);
        }
    }

    /**
     * 创建一个selector。
     * <ul>
     * <li>设置优先级：drawableChecked &gt; drawablePressed &gt; drawableDisabled &gt; drawable
     *
     * @param drawable          常态Drawable. 优先级最低。
     * @param drawablePressed  按下状态的Drawable。
     * @param drawableChecked  获得焦点（state_focused）状态的Drawable。
     * @param drawableDisabled  非 state_enabled（禁用）状态的Drawable。
     */
    public static StateListDrawable newSelector(Drawable drawable, Drawable drawablePressed, Drawable drawableChecked, Drawable drawableDisabled) {
        if (m__m == null || !m__m.isRedirect(9)) {
            StateListDrawable sld = new StateListDrawable();
            // StateListDrawable uses the first entry whose state set matches, in the order added,
            // so this order is what gives the documented priority: a view that is both focused and
            // pressed shows drawableChecked, and one that is pressed and disabled shows
            // drawablePressed.
            if (drawableChecked != null) {
                sld.addState(new int[]{android.R.attr.state_focused}, drawableChecked);
            }
            if (drawablePressed != null) {
                sld.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
            }
            if (drawableDisabled != null) {
                // The disabled drawable is registered for the absence of state_enabled, so it is
                // shown for any disabled view that is not focused or pressed.
                sld.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);
            }
            if (drawable != null) {
                // An empty state set matches every state, so this fallback must be added after the
                // specific entries; added earlier, it would hide them all.
                sld.addState(new int[]{}, drawable); //set default
                sld.addState(new int[]{android.R.attr.state_enabled}, drawable);
            }
            return sld;
        } else {
            Object[] redirect = new Object[]{drawable, drawablePressed, drawableChecked, drawableDisabled};
            return (StateListDrawable) m__m.invocationDispatch(9, null, redirect);
        }
    }

    /**
     * 创建一个选中状态selector。当控件的setSelected参数为true时，则使用此selector。
     * <ul>
     * <li>设置优先级：drawableSelected &gt;  drawable
     *
     * @param drawable 没有选中时的Drawable，或者没有设置{@code drawableSelected}时的Drawable。
     * @param drawableSelected 选中时的Drawable。
     */
    public static StateListDrawable newSelectedDrawable(Drawable drawable, Drawable drawableSelected) {
        if (m__m == null || !m__m.isRedirect(10)) {
            StateListDrawable sld = new StateListDrawable();
            // Selected is added first so it wins whenever state_selected is set; otherwise the
            // empty-set entry matches any view.
            if (drawableSelected != null) {
                sld.addState(new int[]{android.R.attr.state_selected}, drawableSelected);
            }
            if (drawable != null) {
                sld.addState(new int[]{}, drawable);
                sld.addState(new int[]{android.R.attr.state_enabled}, drawable); //set default
            }
            return sld;
        } else {
            Object[] redirect = new Object[]{drawable, drawableSelected};
            return (StateListDrawable) m__m.invocationDispatch(10, null, redirect);
        }
    }

    /**
     * @see #newClickedDrawable(Drawable, Drawable, Drawable)
     */
    public static StateListDrawable newClickedDrawable(Drawable drawable, Drawable drawablePressd) {
        if (m__m == null || !m__m.isRedirect(11)) {
            // Passing null for the selected drawable leaves only the pressed and default entries.
            return newClickedDrawable(drawable, drawablePressd, null);
        } else {
            Object[] redirect = new Object[]{drawable, drawablePressd};
            return (StateListDrawable) m__m.invocationDispatch(11, null, redirect);
        }
    }

    /**
     * 创建一个选中或按下状态selector。当控件的setSelected，或setPressed参数为true时，则使用此selector。
     * <ul>
     * <li>设置优先级：drawablePressd &gt; drawableSelected &gt;  drawable
     *
     * @param drawable 没有选中时的Drawable，或者没有设置{@code drawableSelected}时的Drawable。
     * @param drawablePressd 按下时的Drawable。
     * @param drawableSelected 选中时的Drawable。
     */
    public static StateListDrawable newClickedDrawable(Drawable drawable, Drawable drawablePressd, Drawable drawableSelected) {
        if (m__m == null || !m__m.isRedirect(12)) {
            StateListDrawable sld = new StateListDrawable();
            // Pressed is added before selected, so a view that is selected and pressed at once
            // shows drawablePressd; with both drawables null the result holds only the default
            // entries.
            if (drawablePressd != null) {
                sld.addState(new int[]{android.R.attr.state_pressed}, drawablePressd);
            }
            if (drawableSelected != null) {
                sld.addState(new int[]{android.R.attr.state_selected}, drawableSelected);
            }
            if (drawable != null) {
                sld.addState(new int[]{}, drawable);
                sld.addState(new int[]{android.R.attr.state_enabled}, drawable); //set default
            }
            return sld;
        } else {
            Object[] redirect = new Object[]{drawable, drawablePressd, drawableSelected};
            return (StateListDrawable) m__m.invocationDispatch(12, null, redirect);
        }
    }

    /**
     * creates a drawable for check_box
     */
    public static StateListDrawable newCheckDrawable(Context context, String checkedSrc, String uncheckedSrc, int width, int height) throws IOException {
        // The int width and height pick the int overload of getDrawable, which converts them to
        // float, so both images are scaled to exactly width by height.
        if (m__m == null || !m__m.isRedirect(13)) {
            final Drawable checkedDrawable = getDrawable(context, checkedSrc, width, height);
            final Drawable uncheckedDrawable = getDrawable(context, uncheckedSrc, width, height);
            final StateListDrawable selectedDrawable = new StateListDrawable();
            // A null image, from an asset that could not be opened or scaled, drops only its own
            // state: an unchecked box still draws when the checked image is missing.
            if (checkedDrawable != null) {
                selectedDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
            }
            if (uncheckedDrawable != null) {
                selectedDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
            }
            return selectedDrawable;
        } else {
            Object[] redirect = new Object[]{context, checkedSrc, uncheckedSrc, width, height};
            return (StateListDrawable) m__m.invocationDispatch(13, null, redirect);
        }
    }

    /**
     * 获取 ninePath 类型图片，调用后需保证前面调用有效 (assets 目录不区分 mdpi、hdpi 等文件夹)
     */
    public static Drawable getNineDrawable(Context context, String src) {
        // Decodes the asset once at its own size and keeps it only as a NinePatchDrawable; any
        // exception, including a missing asset or a failed decode, is printed and gives null.
        if (m__m == null || !m__m.isRedirect(14)) {
            NinePatchDrawable drawable = null;
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(src);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                byte[] chunk = bitmap.getNinePatchChunk();
                // The chunk comes from decoding a compiled nine-patch; when isNinePatchChunk
                // rejects it, drawable stays null, which is what lets createNinePatch fall back to
                // a plain bitmap.
                if (NinePatch.isNinePatchChunk(chunk)) {
                    drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return drawable;
        } else {
            Object[] redirect = new Object[]{context, src};
            return (Drawable) m__m.invocationDispatch(14, null, redirect);
        }
    }

    /**
     * Only failures for paths containing this text are logged in getNineDrawableForWebViewBG; all
     * others are dropped without a trace.
     */
    public static final String NEED_PRINT_KEY = "normal";

    /**
     * 获取 ninePath 类型图片，调用后需保证前面调用有效 -- 修改原实现，用于 WebView 背景加载 و( ′▽‵)و
     */
    public static Drawable getNineDrawableForWebViewBG(Context context, String src) {
        // Decodes the asset twice: first at its own size to learn its dimensions, then with a
        // target density chosen so the image fits the screen; a failure anywhere returns null.
        if (m__m == null || !m__m.isRedirect(15)) {
            NinePatchDrawable drawable = null;
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(src);
                // Step 1: 获取图片宽高
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                float imageHeight = bitmap.getHeight();
                float imageWidth = bitmap.getWidth();

                // Step 2: 获取图片宽高后，与屏幕宽高比对，得到 inTargetDensity
                float screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                float factor;
                // Compares aspect ratios to pick the side that fills the screen. On a 1080x1920
                // screen (0.5625), a 1440x1600 image (0.9) is wider, so factor = 1080/1440 = 0.75;
                // a 720x1600 image (0.45) is narrower, so factor = 1920/1600 = 1.2. Either way the
                // other side ends up no larger than the screen.
                if (screenWidth / screenHeight < imageWidth / imageHeight) {
                    // 在铺满宽度时，使高度处于安全范围内
                    factor = screenWidth / imageWidth;
                } else {
                    // 在铺满高度时，使宽度处于安全范围内
                    factor = screenHeight / imageHeight;
                }

                // Step 3: 根据比例系数，重新解析图片
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inDensity = 320;
                // BitmapFactory scales by inTargetDensity / inDensity, so this ratio equals factor
                // up to the int truncation: factor 0.75 gives 240, and the 1440x1600 image decodes
                // at about 1080x1200.
                decodeOptions.inTargetDensity = (int) (320 * factor);
                // The first stream has already been consumed by the size decode, so the asset is
                // opened again; that first stream is closed here, and this second one is
                // closed in finally.
                inputStream.close();
                inputStream = context.getAssets().open(src);
                // The new Rect receives the nine-patch padding from the decoder; it is not used
                // afterwards.
                bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), decodeOptions);

                // Step 4: 固定格式加载 drawable
                byte[] chunk = bitmap.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(chunk)) {
                    drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
                }
            } catch (Exception e) {
                // Failures are kept silent unless the path contains NEED_PRINT_KEY; a null src
                // skips the check through TextUtils.isEmpty.
                if (!TextUtils.isEmpty(src) && src.contains(NEED_PRINT_KEY)) {
                    LogUtils.w(e);
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return drawable;
        } else {
            Object[] redirect = new Object[]{context, src};
            return (Drawable) m__m.invocationDispatch(15, null, redirect);
        }
    }

    /**
     * getDrawable with a size given in whole pixels.
     */
    public static Drawable getDrawable(Context context, String name, int width, int height) {
        // Casting to float keeps -1 as -1f, so int callers still reach the keep-aspect branch by
        // passing -1 as the height.
        return getDrawable(context, name, (float) width, (float) height);
    }

    /**
     * The asset image as a nine-patch when it carries a nine-patch chunk, else as a plain bitmap
     * stretched to the view; null when it cannot be read.
     */
    public static Drawable createNinePatch(Context context, String src) {
        // Tries the nine-patch path first because getNineDrawable returns null for images without
        // a valid chunk.
        Drawable nine = getNineDrawable(context, src);
        // The fallback is null only when the asset cannot be opened at all.
        return nine != null ? nine : getBitmapDrawable(context, src);
    }

    /**
     * As createNinePatch, with the image first scaled to height (keeping its aspect), so the
     * rounded ends of a pill-shaped button stay half circles of that height.
     */
    public static Drawable createHalfCircleNinePatch(Context context, String src, int height) {
        // A height of zero or less means no target size, so the image is used as loaded.
        if (height <= 0) {
            return createNinePatch(context, src);
        }
        // A real nine-patch is returned unscaled, since it stretches to any height on its own.
        Drawable nine = getNineDrawable(context, src);
        if (nine != null) {
            return nine;
        }
        BitmapDrawable drawable = getBitmapDrawable(context, src);
        // Returns the null drawable from a failed open, or the drawable with a null bitmap from a
        // failed decode, as it is, because there is nothing to scale.
        if (drawable == null || drawable.getBitmap() == null) {
            return drawable;
        }
        Bitmap bitmap = drawable.getBitmap();
        // The width keeps the aspect at the new height: a 300x120 image at height 60 gives
        // round(300*60/120) = 150; the max(1, ...) keeps a very tall image, such as 1x1000 at
        // height 60 (0.06 rounds to 0), from asking createScaledBitmap for a zero width.
        int width = Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight()));
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /**
     * Whether main buttons are drawn pill-shaped: "main_button_half_circle": "true" in the UI config
     * asset sdk/image/common/config_ui.json.
     */
    public static boolean isHalfCircleMainButton(Context context) {
        // Only the exact, case-sensitive string "true" under main_button_half_circle returns true;
        // any other value, or none, returns false.
        return "true".equals(com.torvinor.support.base.Tools.INSTANCE.getConfigMapJson(context, "config_ui.json")
                .get("main_button_half_circle"));
    }

    /**
     * Stays null unless set from outside, and while it is null every method runs its local body.
     */
    public static RuntimeDirector m__m;
}
