/*
 * Measures a page's frame rate with a JavaScript snippet kept as one string constant; run in a web
 * view page, the snippet gets window as self. It creates self.mhySdkAnalysis only if that object
 * is absent. The new object holds a browser name and version parsed from the user agent, a
 * performanceTiming getter and zeroed counters. It then starts a requestAnimationFrame loop in
 * which each frame adds its timestamp to a one-second window and a ten-second window, drops older
 * stamps, and rewrites the fps fields and counters on that object.
 */
package com.torvinor.support.basewebview.constans

object JsFPSCountCode {
    /**
     * The first frame only sets startTime and loops again, since dTime is 0 there. fps divides the
     * frames of the last second by the elapsed seconds capped at 1, so 30 frames after 0.5 s give
     * 60; fp10s does the same over ten seconds. aFps blends its old value, weighted by total
     * elapsed seconds, with fps, weighted by the span of the one-second window: 9 s elapsed, aFps
     * 60, fps 30 and a 1 s span give 57. Each frame below 15, 30 or 45 fps adds one to lFps15,
     * lFps30 or lFps45; update errors are swallowed so the loop goes on.
     */
    const val FPS_COUNT = "(function (self) {\n" +
        "  function getBrowserVersion() {\n" +
        "    const ua = navigator.userAgent;\n" +
        "    let tem;\n" +
        "    let M = ua.match(/(opera|chrome|safari|firefox|msie|trident(?=\\/))\\/?\\s*(\\d+)/i) || [];\n" +
        "    if (/trident/i.test(M[1])) {\n" +
        "      tem = /\\brv[ :]+(\\d+)/g.exec(ua) || [];\n" +
        "      return `IE \${tem[1] || ''}`;\n" +
        "    }\n" +
        "    if (M[1] === 'Chrome') {\n" +
        "      tem = ua.match(/\\b(OPR|Edge)\\/(\\d+)/);\n" +
        "      if (tem != null) {\n" +
        "        return tem.slice(1)\n" +
        "          .join(' ')\n" +
        "          .replace('OPR', 'Opera');\n" +
        "      }\n" +
        "    }\n" +
        "    M = M[2] ? [M[1], M[2]] : [navigator.appName, navigator.appVersion, '-?'];\n" +
        "    if ((tem = ua.match(/version\\/(\\d+)/i)) != null) M.splice(1, 1, tem[1]);\n" +
        "    return M.join(' ');\n" +
        "  }\n" +
        "\n" +
        "  let startTime = 0;\n" +
        "  const fpsTimes = [];\n" +
        "  const fp10sTimes = [];\n" +
        "\n" +
        "  function fpsLoop(rafId) {\n" +
        "    window.cancelAnimationFrame(rafId);\n" +
        "    var id = window.requestAnimationFrame(() => {\n" +
        "      const now = performance.now();\n" +
        "      if (!startTime) startTime = now;\n" +
        "      const dTime = +((now - startTime) / 1000).toFixed(8);\n" +
        "      if (dTime <= 0) {\n" +
        "        fpsLoop(id);\n" +
        "        return;\n" +
        "      }\n" +
        "      const fpsRatio = dTime < 1 ? dTime : 1;\n" +
        "      const fp10sRatio = dTime < 10 ? dTime / 10 : 1;\n" +
        "\n" +
        "      while (fpsTimes.length > 0 && fpsTimes[0] <= now - 1000) {\n" +
        "        fpsTimes.shift();\n" +
        "      }\n" +
        "      while (fp10sTimes.length > 0 && fp10sTimes[0] <= now - 1000 * 10) {\n" +
        "        fp10sTimes.shift();\n" +
        "      }\n" +
        "      fpsTimes.push(now);\n" +
        "      fp10sTimes.push(now);\n" +
        "\n" +
        "      try {\n" +
        "        const fps = +(fpsTimes.length / fpsRatio).toFixed(1);\n" +
        "\n" +
        "        self.mhySdkAnalysis.fps = fps;\n" +
        "        self.mhySdkAnalysis.fp10s = +(fp10sTimes.length / (fp10sRatio * 10)).toFixed(1);\n" +
        "\n" +
        "        if (fpsTimes.length > 1) {\n" +
        "          const frameTime = +((now - fpsTimes[0]) / 1000).toFixed(8);\n" +
        "          if (!self.mhySdkAnalysis.aFps) self.mhySdkAnalysis.aFps = fps;\n" +
        "          self.mhySdkAnalysis.aFps = +((self.mhySdkAnalysis.aFps * dTime + fps * frameTime)" +
        " / (dTime + frameTime)).toFixed(1);\n" +
        "        }\n" +
        "\n" +
        "        if (self.mhySdkAnalysis.fps < 15) self.mhySdkAnalysis.lFps15++;\n" +
        "        if (self.mhySdkAnalysis.fps < 30) self.mhySdkAnalysis.lFps30++;\n" +
        "        if (self.mhySdkAnalysis.fps < 45) self.mhySdkAnalysis.lFps45++;\n" +
        "      } catch (e) {\n" +
        "      }\n" +
        "\n" +
        "      fpsLoop(id);\n" +
        "    });\n" +
        "  }\n" +
        "\n" +
        "  if (!self.mhySdkAnalysis) {\n" +
        "    self.mhySdkAnalysis = {\n" +
        "      browserVersion: getBrowserVersion(),\n" +
        "      get performanceTiming() {\n" +
        "        return self.performance.timing;\n" +
        "      },\n" +
        "      aFps: 0,\n" +
        "      lFps15: 0,\n" +
        "      lFps30: 0,\n" +
        "      lFps45: 0,\n" +
        "      fp10s: 0,\n" +
        "      fps: 0\n" +
        "    };\n" +
        "  }\n" +
        "\n" +
        "  fpsLoop();\n" +
        "}(window));\n"
}
