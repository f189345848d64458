/*
 * Plays short raw-resource sound effects on a dedicated handler thread and tells callers how long
 * each one should take. play decides whether the new sound must wait for the previous one to
 * finish, posts playResource to the handler thread and returns the expected time until the new
 * sound ends. playResource then looks up a locale-specific raw resource and plays it through a
 * MediaPlayer, replacing the estimated duration with the real one. lastPlayTime and delayMs are
 * shared by these paths and by getRemainingDelay; release must be the last call.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.security.common.log.RPLogging;

import java.io.IOException;
import java.util.Locale;

/**
 * SoundPlayer的实现逻辑
 *
 */
public final class MediaSoundPlayer implements SoundPlayer {

    private static final String TAG = "MediaService";

    protected Context context;

    protected MediaPlayer player;

    protected AssetFileDescriptor assetFd;

    protected int rawResId;

    protected Handler handler;

    protected HandlerThread thread;

    /**
     * Length in ms of the current sound: first the getDelayFor estimate, then the real duration
     * once playback starts.
     */
    private int delayMs;

    protected boolean muted = false;

    /**
     * Set once by release; playResource checks it and plays nothing afterwards.
     */
    private boolean released;

    /**
     * Wall-clock ms when the current sound was scheduled or started; together with delayMs it
     * marks when that sound is expected to end.
     */
    private long lastPlayTime;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public MediaSoundPlayer(Context context) {
        this.context = context;
        thread = new HandlerThread("face-sound-play-thread");
        thread.start();
        handler = new Handler(thread.getLooper());
        player = new MediaPlayer();
    }

    @Override
    public final synchronized void release() {
        released = true;
        // Pending posts are dropped before the thread quits, so no queued effect runs after the
        // player is freed.
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        releasePlayer();
    }

    private synchronized void releasePlayer() {
        if (player != null) {
            try {
                player.setOnCompletionListener(null);
                player.reset();
                player.release();
                player = null;
            } catch (Throwable t) {
                ErrorReporter.getInstance().report(t);
            }
        }
    }

    @Override
    public final synchronized void stop() {
        try {
            if (isPlaying()) {
                player.pause();
                player.stop();
            }
            if (player != null) {
                player.reset();
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }

    /**
     * Estimated durations in ms, used until the real duration is known; any other effect, DING
     * included, gets 200.
     */
    private static int getDelayFor(SoundEffects.SoundEffect effect) {
        if (effect == SoundEffects.SoundEffect.POS_PITCH_UP) {
            return 1620;
        } else if (effect == SoundEffects.SoundEffect.MOUTH) {
            return 1350;
        } else if (effect == SoundEffects.SoundEffect.POS_YAW) {
            return 1600;
        } else if (effect == SoundEffects.SoundEffect.BLINK) {
            return 1400;
        } else if (effect == SoundEffects.SoundEffect.DING) {
            return 200;
        }
        return 200;
    }

    @Override
    public final int play(final SoundEffects.SoundEffect effect) {
        if (muted) {
            return 0;
        }

        long current = System.currentTimeMillis();
        long left = delayMs + lastPlayTime;
        long remaining = left - current;

        // Waiting applies only when the previous sound ends within the next 3000 ms; a window that
        // has already passed, or one more than 3000 ms away, is treated as over.
        if (!(remaining < 0 || remaining > 3000)) {
            lastPlayTime = System.currentTimeMillis();
            delayMs = getDelayFor(effect);
            // Example: BLINK started at t=1000 with delayMs 1400 ends at 2400. MOUTH requested at
            // t=2000 has remaining 400, so it is posted 400 ms later and play returns 1350 + 400 =
            // 1750.
            if (remaining > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playResource(effect);
                    }
                }, remaining);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playResource(effect);
                    }
                });
            }
        } else {
            lastPlayTime = System.currentTimeMillis();
            delayMs = getDelayFor(effect);
            // Example: the same MOUTH requested at t=3000 gives remaining -600, so it plays at
            // once and play returns 1350.
            remaining = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playResource(effect);
                }
            });
        }

        return (int) (delayMs + remaining);

    }

    @Override
    public final long getRemainingDelay() {
        long current = System.currentTimeMillis();
        long left = delayMs + lastPlayTime;
        long remaining = left - current;
        if (remaining < 0 || remaining > 3000) {
            remaining = 0;
        }
        return remaining;
    }

    @Override
    public final synchronized int playResource(SoundEffects.SoundEffect effect) {
        try {
            if (muted || released){
                return 0;
            }

            delayMs = getDelayFor(effect);

            String resourceName = effect.resourceName;

            Context context = this.context;

            Resources res = context.getResources();

            // Example: with a default language of en, a base name beep becomes beep_en; under
            // Chinese the base name is used unchanged.
            String localeCode = Locale.getDefault().getLanguage();
            if (!localeCode.equals(Locale.CHINA.getLanguage())) {
                resourceName = resourceName + "_" + Locale.getDefault().getLanguage();
            }

            rawResId = res.getIdentifier(resourceName, "raw", context.getPackageName());

            // getIdentifier returns 0 when no such raw resource exists, so the effect is skipped
            // without sound.
            if (rawResId == 0) {
                return 0;
            }

            // On API 19 and above, a fresh player is created for each effect after the old one is
            // released; below that, the existing player is reused.
            if (Build.VERSION.SDK_INT >= 19) {
                releasePlayer();
                player = MediaPlayer.create(this.context, rawResId);
            }

            if (player == null) {
                return delayMs;
            }
            if (player.isPlaying()) {
                player.pause();
            }
            player.reset();
            try {
                // A descriptor left open by an effect that never completed is closed before the
                // new one is opened.
                if (assetFd != null) {
                    assetFd.close();
                }
                assetFd = this.context.getResources().openRawResourceFd(rawResId);
                player.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(),
                        assetFd.getLength());
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            if (assetFd != null) {
                                assetFd.close();
                                assetFd = null;
                            }
                        } catch (IOException e) {
                            RPLogging.e(TAG, e);
                        }
                    }
                });
                player.prepare();
                player.start();
                lastPlayTime = System.currentTimeMillis();
                // The real duration replaces the estimate, so later play and getRemainingDelay
                // calls measure from this start.
                delayMs = player.getDuration();
            } catch (Throwable t) {
                ErrorReporter.getInstance().report(t);
            }

            return delayMs;
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
        return 0;
    }

    @Override
    public final void setMuted(boolean muted) {
        this.muted = muted;
        if (this.muted) {
            // Muting also stops and resets whatever is playing now.
            stop();
        }
    }

    @Override
    public final boolean isMuted() {
        return muted;
    }

    @Override
    public final synchronized boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (Throwable t) {
            return false;
        }
    }
}
