/*
 * Sends WebView performance events to ComboTracker, but only on devices picked by init(). Each
 * event is a JSON object built by generateCommonParam from the app launch id, a per-WebView id, a
 * type and an event id: "wp-00" before a click, "wp-01" on creation, "wp-02" when the FPS probe is
 * injected, "wp-03" for FPS statistics and "wp-10" for load errors. performance() must run first
 * in a page: it installs the script whose counters the later FPS reads collect. enableTrack is
 * false until init() sets it, and every public event method returns early while it is false.
 */
package com.torvinor.support.basewebview.track

import android.webkit.ValueCallback
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.tracer.ComboTracker

import org.json.JSONObject

object WebViewTracker {
    /**
     * Values passed as webViewType and copied as-is into each event.
     */
    const val WEB_VIEW_TYPE_NOTICE = 1
    const val WEB_VIEW_TYPE_GAME_ACTIVITY = 2
    const val WEB_VIEW_TYPE_USER_CENTER = 3
    const val WEB_VIEW_TYPE_USER_AGGREMENT = 4

    const val SAMPLE_TYPE_NATIVE = "native"
    const val SAMPLE_TYPE_JS = "js"
    /**
     * Keys of the page-side analysis object. generateFpsParamAndUpload strips or renames these
     * before upload.
     */
    const val JS_KEY_FPS = "fps"
    const val JS_KEY_A_FPS = "aFps"
    const val JS_KEY_L_FPS_15 = "lFps15"
    const val JS_KEY_L_FPS_30 = "lFps30"
    const val JS_KEY_L_FPS_45 = "lFps45"
    const val JS_KEY_A_FPS_10 = "fp10s"
    const val JS_KEY_A_PERFORMANCE = "performanceTiming"

    /**
     * Keys that generateFpsParamAndUpload adds to the uploaded event.
     */
    const val EXCEPTION_CAUSE = "exceptionCause"
    const val AVERAGE_FPS = "avgFps"
    const val LOW_FPS_ARRAY = "fpsMinThreshold"
    const val FPS_SAMPLE_TYPE = "fpsSampleType"
    const val USED_MEMORY = "usedMemory"
    const val WEB_VIEW_URL = "webViewUrl"

    /**
     * Read once when the object is first used. It prefixes every generated WebView id and fills
     * appLaunchId in every event.
     */
    private val launchId: String

    init {
        launchId = LaunchTrace.getLaunchTraceId()
    }

    /**
     * Next suffix for generateWebViewId, starting at 1 and growing for the life of the process.
     */
    private var webViewID = 1

    private var enableTrack = false

    /**
     * Turns tracking on for a deterministic share of devices. The config divisor and the device id
     * must both be present and usable, otherwise tracking stays off.
     */
    fun init() {
        LogUtils.v("init")
        // A missing key, or a value that turns into an empty string, leaves tracking disabled.
        var divisor = ConfigCenter.prodConfig().config["webview_track_divisor"]?.toString()
        if (divisor == null || divisor.isEmpty()) {
            return
        }
        // Only letters, digits and spaces are kept, so the sum below ignores punctuation.
        var deviceId = SDKInfo.deviceId().replace("""[^A-Za-z0-9 ]""".toRegex(), "")
        if (deviceId.isEmpty()) {
            return
        }

        var divisor_int = 0
        try {
            // Parsing through Double accepts fractional text: "2.5" becomes 2. Non-numeric text
            // returns with tracking off.
            divisor_int = divisor.toDouble().toInt()
        } catch (e: NumberFormatException) {
            return
        }
        // Guards the modulo below against division by zero.
        if (divisor_int == 0) {
            return
        }

        var deviceId_int = 0

        // Sample devices by the sum of the device id's character codes
        try {
            // Example: "ab1" sums 97+98+49 = 244. With a divisor of 4, 244 % 4 == 0, so the device
            // is tracked.
            deviceId.forEach {
                deviceId_int += it.toInt()
            }
        } catch (e: Exception) {
            return
        }

        if (deviceId_int % divisor_int == 0) {
            enableTrack = true
        }
    }

    fun enableTrack(): Boolean {
        return enableTrack
    }

    /**
     * Synchronized so concurrent callers never share a suffix. The first call returns
     * "wlaunch-<launchId>-1".
     */
    @Synchronized
    @JvmStatic
    fun generateWebViewId(): String {
        return "wlaunch-${launchId}-${webViewID++}"
    }

    @JvmStatic
    fun beforeWebViewClick(webViewLaunchId: String, webViewType: Int) {
        LogUtils.v("beforeWebViewClick:$webViewLaunchId,$webViewType,$enableTrack")
        if (!enableTrack) {
            return
        }
        val commonParam = generateCommonParam("wp-00", webViewLaunchId, webViewType)
        ComboTracker.logPerformanceEvent(commonParam)
    }

    @JvmStatic
    fun webViewCreated(webViewLaunchId: String, webViewType: Int) {
        LogUtils.v("webViewCreated:$webViewLaunchId,$webViewType,$enableTrack")
        if (!enableTrack) {
            return
        }
        val commonParam = generateCommonParam("wp-01", webViewLaunchId, webViewType)
        ComboTracker.logPerformanceEvent(commonParam)
    }

    @JvmStatic
    fun performance(webView: WebView?, webViewLaunchId: String, webViewType: Int) {
        LogUtils.v("performance:$webViewLaunchId,$webViewType,$enableTrack")
        if (!enableTrack) {
            return
        }
        // Injects a self-running script. It creates the page analysis object once per window, then
        // measures frame rate on every animation frame. fps is the frame count in the last second
        // divided by elapsed time capped at 1 s. For example, 30 frames 0.5 s after start gives
        // 60. fp10s does the same over a 10 s window. The lFps15/30/45 counters add one per frame
        // while fps is below 15, 30 or 45. aFps is a running time-weighted blend of fps.
        webView?.evaluateJavascript(
            """javascript:(function (self) {
  function getBrowserVersion() {
    const ua = navigator.userAgent;
    let tem;
    let M = ua.match(/(opera|chrome|safari|firefox|msie|trident(?=\/))\/?\s*(\d+)/i) || [];
    if (/trident/i.test(M[1])) {
      tem = /\brv[ :]+(\d+)/g.exec(ua) || [];
      return `IE ${'$'}{tem[1] || ''}`;
    }
    if (M[1] === 'Chrome') {
      tem = ua.match(/\b(OPR|Edge)\/(\d+)/);
      if (tem != null) {
        return tem.slice(1)
          .join(' ')
          .replace('OPR', 'Opera');
      }
    }
    M = M[2] ? [M[1], M[2]] : [navigator.appName, navigator.appVersion, '-?'];
    if ((tem = ua.match(/version\/(\d+)/i)) != null) M.splice(1, 1, tem[1]);
    return M.join(' ');
  }

  let startTime = 0;
  const fpsTimes = [];
  const fp10sTimes = [];

  function fpsLoop(rafId) {
    window.cancelAnimationFrame(rafId);
    var id = window.requestAnimationFrame(() => {
      const now = performance.now();
      if (!startTime) startTime = now;
      const dTime = +((now - startTime) / 1000).toFixed(8);
      if (dTime <= 0) {
        fpsLoop(id);
        return;
      }
      const fpsRatio = dTime < 1 ? dTime : 1;
      const fp10sRatio = dTime < 10 ? dTime / 10 : 1;

      while (fpsTimes.length > 0 && fpsTimes[0] <= now - 1000) {
        fpsTimes.shift();
      }
      while (fp10sTimes.length > 0 && fp10sTimes[0] <= now - 1000 * 10) {
        fp10sTimes.shift();
      }
      fpsTimes.push(now);
      fp10sTimes.push(now);

      try {
        const fps = +(fpsTimes.length / fpsRatio).toFixed(1);

        self.mhySdkAnalysis.fps = fps;
        self.mhySdkAnalysis.fp10s = +(fp10sTimes.length / (fp10sRatio * 10)).toFixed(1);

        if (fpsTimes.length > 1) {
          const frameTime = +((now - fpsTimes[0]) / 1000).toFixed(8);
          if (!self.mhySdkAnalysis.aFps) self.mhySdkAnalysis.aFps = fps;
          self.mhySdkAnalysis.aFps = +((self.mhySdkAnalysis.aFps * dTime + fps * frameTime) / (dTime + frameTime)).toFixed(1);
        }

        if (self.mhySdkAnalysis.fps < 15) self.mhySdkAnalysis.lFps15++;
        if (self.mhySdkAnalysis.fps < 30) self.mhySdkAnalysis.lFps30++;
        if (self.mhySdkAnalysis.fps < 45) self.mhySdkAnalysis.lFps45++;
      } catch (e) {
      }

      fpsLoop(id);
    });
  }

  if (!self.mhySdkAnalysis) {
    self.mhySdkAnalysis = {
      browserVersion: getBrowserVersion(),
      get performanceTiming() {
        return self.performance.timing;
      },
      aFps: 0,
      lFps15: 0,
      lFps30: 0,
      lFps45: 0,
      fp10s: 0,
      fps: 0
    };
  }

  fpsLoop();
}(window));
""", null)
        // The read issued right after injection usually sees the object's initial values, because
        // no frame callback has run yet.
        val commonParam = generateCommonParam("wp-02", webViewLaunchId, webViewType)
        generateFpsParamAndUpload(webView, commonParam = commonParam)
    }

    /**
     * Reports native-measured FPS as one "wp-03" event. It then sends a second "wp-03" event with
     * the script's own figures.
     */
    fun fpsStatisticsNative(
        webView: WebView?,
        average: Long,
        lowFpsArrayString: String,
        webViewLaunchId: String,
        webViewType: Int
    ) {
        LogUtils.v("fpsStatisticsNative:$average,$lowFpsArrayString,$webViewLaunchId,$webViewType,$enableTrack")
        if (!enableTrack) {
            return
        }
        val commonParam = generateCommonParam("wp-03", webViewLaunchId, webViewType)
        generateFpsParamAndUpload(
            webView,
            nativeData= true,
            average = average,
            lowFpsArrayString= lowFpsArrayString,
            commonParam= commonParam
        )
        fpsStatisticsJS(webView, webViewLaunchId, webViewType)
    }

    @JvmStatic
    fun fpsStatisticsJS(webView: WebView?, webViewLaunchId: String, webViewType: Int) {
        LogUtils.v("fpsStatisticsJS:$webViewLaunchId,$webViewType,$enableTrack")
        if (!enableTrack) {
            return
        }
        // The event id matches the native path. The two are told apart by fpsSampleType.
        val commonParam = generateCommonParam("wp-03", webViewLaunchId, webViewType)
        generateFpsParamAndUpload(webView, commonParam = commonParam)
    }

    @JvmStatic
    fun webLoadError(errorMsg: String, webViewLaunchId: String, webViewType: Int) {
        LogUtils.v("webLoadError:$errorMsg,$webViewLaunchId,$webViewType,$enableTrack")
        if (!enableTrack) {
            return
        }
        val commonParam = generateCommonParam("wp-10", webViewLaunchId, webViewType)
        // Only error events carry exceptionCause.
        commonParam.put(EXCEPTION_CAUSE, errorMsg)
        ComboTracker.logPerformanceEvent(commonParam)
    }

    /**
     * 生成所有事件共有的字段：
     * */
    private fun generateCommonParam(
        eventID: String,
        webViewLaunchId: String,
        webViewType: Int
    ): JSONObject {
        val param = JSONObject()
        // Event time in whole seconds since the epoch, as a string.
        param.put("logTime", (System.currentTimeMillis() / 1000L).toString())
        param.put("performanceType", "webview")
        param.put("appLaunchId", launchId)
        param.put("webViewLaunchId", webViewLaunchId)
        param.put("webViewType", webViewType)
        param.put("eventId", eventID)
        // Runtime.totalMemory converted to MiB by integer division, sent as a string.
        param.put(USED_MEMORY, (Runtime.getRuntime().totalMemory() / 1024 / 1024).toString())
        return param
    }

    /**
     * Reads the page analysis object, reshapes it, merges it into commonParam and uploads it, all
     * inside the asynchronous evaluateJavascript callback. A null WebView only logs and sends
     * nothing.
     */
    private fun generateFpsParamAndUpload(
        webView: WebView?,
        nativeData: Boolean = false,
        average: Long = 0,
        lowFpsArrayString: String = "",
        commonParam: JSONObject
    ) {
        if (webView != null) {
            // JSON.stringify turns the object, including performance.timing, into one JSON text.
            val fpsJs = "javascript:JSON.stringify(window.mhySdkAnalysis)"
            webView.evaluateJavascript(fpsJs,
                object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        try {
                            // evaluateJavascript hands back the string result JSON-encoded, with
                            // escaped inner quotes. Dropping backslashes and the leading quote
                            // leaves text that JSONObject parses.
                            val info = value!!.replace("\\", "").substring(1)
                            LogUtils.v( "Javascript call back:" + info)
                            val param = JSONObject(info)
                            // Instant and blended FPS are dropped. Only the 10 s average and the
                            // low-frame counters feed the event.
                            param.remove(JS_KEY_FPS)
                            param.remove(JS_KEY_A_FPS)
                            // Kept so the JS branch can report them. In the native branch they are
                            // discarded.
                            val aFps10 = param.remove(JS_KEY_A_FPS_10)
                            val lFps15 = param.remove(JS_KEY_L_FPS_15)
                            val lFps30 = param.remove(JS_KEY_L_FPS_30)
                            val lFps45 = param.remove(JS_KEY_L_FPS_45)
                            if (nativeData) {
                                param.put(AVERAGE_FPS, average.toString())
                                param.put(LOW_FPS_ARRAY, lowFpsArrayString)
                                param.put(FPS_SAMPLE_TYPE, SAMPLE_TYPE_NATIVE)
                            } else {
                                // Example of the JS branch: counters 3, 12 and 40 become
                                // fpsMinThreshold "3:12:40".
                                param.put(AVERAGE_FPS, aFps10)
                                param.put(
                                    LOW_FPS_ARRAY,
                                    "${lFps15}:${lFps30}:${lFps45}"
                                )
                                param.put(FPS_SAMPLE_TYPE, SAMPLE_TYPE_JS)
                            }
                            // Throws when performanceTiming is absent. The catch below then logs
                            // and no event is sent.
                            val performanceTiming =
                                param.getJSONObject(JS_KEY_A_PERFORMANCE)
                            val iterator = performanceTiming.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                param.put(key, performanceTiming.get(key))
                            }
                            param.remove(JS_KEY_A_PERFORMANCE)
                            // Read inside the callback, so it is the URL at the moment the result
                            // arrives.
                            param.put(WEB_VIEW_URL, webView.url)
                            // Merged keys overwrite common fields of the same name.
                            val keyIterator = param.keys()
                            while (keyIterator.hasNext()) {
                                val k = keyIterator.next()
                                commonParam.put(k, param.get(k))
                            }
                            ComboTracker.logPerformanceEvent(commonParam)
                        } catch (e: Exception) {
                            LogUtils.d("generateFpsParamAndUpload exception,msg is $e")
                        }
                    }

                })
        } else {
            // With no WebView there is nothing to read, so this path is logged only.
            LogUtils.d("generateFpsParamAndUpload webview,null")
        }
    }
}
