package com.torvinor.support.basewebview

import org.json.JSONObject

/**
 * Volumes (0 to 100) the game hands to its web pages, which read them through the volume JS
 * bridges: one overall volume, and the background music, voice and sound effect volumes.
 */
object WebViewVolume {
    var sWebViewVolume: Int = 100
    var webViewBgmVolume: Int = 100
    var webViewVoiceVolume: Int = 100
    var webViewAudioEffectsVolume: Int = 100

    fun setWebViewVolume(volume: Int) {
        sWebViewVolume = volume
    }

    /**
     * Takes {"bgm": n, "voice": n, "audio_effects": n}; a missing key keeps its volume.
     */
    fun setGameVolumes(jsonVolumesStr: String?) {
        val json = try {
            JSONObject(jsonVolumesStr ?: return)
        } catch (e: Exception) {
            return
        }
        webViewBgmVolume = json.optInt("bgm", webViewBgmVolume)
        webViewVoiceVolume = json.optInt("voice", webViewVoiceVolume)
        webViewAudioEffectsVolume = json.optInt("audio_effects", webViewAudioEffectsVolume)
    }
}
