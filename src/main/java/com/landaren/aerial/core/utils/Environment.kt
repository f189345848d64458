/*
 * Maps an environment code and an area code onto one of eight fixed singletons, each carrying a
 * display name, a dev flag, a config base URL and an upload URL. Callers go through
 * getEnvironment, and the sealed hierarchy means every result is one of the objects declared here.
 */
package com.landaren.aerial.core.utils

sealed class Environment(
    val name: String,
    val isDev: Boolean,
    val configBaseUrl: String,
    val uploadUrl: String,
) {

    companion object {
        /**
         * Both strings are compared exactly. Any area other than ENVIRONMENT_OS, such as "cn" or
         * an unrecognised code, selects the Cn variant. For example, ("sand","os") gives OsSand,
         * ("staging","os") gives OsProd and ("dev","global") gives CnDev.
         */
        fun getEnvironment(env: String, area: String): Environment {
            return when (env) {
                Constants.ENVIRONMENT_DEV -> {
                    if (area == Constants.ENVIRONMENT_OS) {
                        OsDev
                    } else {
                        CnDev
                    }
                }

                Constants.ENVIRONMENT_PREV -> {
                    if (area == Constants.ENVIRONMENT_OS) {
                        OsPrev
                    } else {
                        CnPrev
                    }
                }

                Constants.ENVIRONMENT_SAND -> {
                    if (area == Constants.ENVIRONMENT_OS) {
                        OsSand
                    } else {
                        CnSand
                    }
                }

                else -> {
                    if (area == Constants.ENVIRONMENT_OS) {
                        OsProd
                    } else {
                        CnProd
                    }
                }
            }
        }
    }

    object CnProd : Environment(
        "CnProd",
        false,
        "https://sdk-common-static.studio-cn.example/",
        "https://ad-log-upload.studio-cn.example/adsdk/dataUpload"
    )

    object OsProd : Environment(
        "OsProd",
        false,
        "https://sdk-common-static.studio-global.example/",
        "https://ad-log-upload-os.studio-global.example/adsdk/dataUpload"
    )

    /**
     * Prev and Sand reuse their region's production upload URL; only the Dev objects use separate
     * upload hosts.
     */
    object CnPrev : Environment(
        "CnPrev",
        false,
        "https://preapi-takumi.studio-cn.example/",
        "https://ad-log-upload.studio-cn.example/adsdk/dataUpload"
    )

    object OsPrev : Environment(
        "OsPrev",
        false,
        "https://pre-sg-public-api.studio-cn.example/",
        "https://ad-log-upload-os.studio-global.example/adsdk/dataUpload"
    )

    /**
     * Only the two Dev objects set isDev to true.
     */
    object CnDev : Environment(
        "CnDev",
        true,
        "https://devapi-takumi-static.studio-cn.example/",
        "https://devlog-upload.studio-cn.example/adsdk/dataUpload"
    )

    object OsDev : Environment(
        "OsDev",
        true,
        "https://testing-sg-public-api-static.studio-global.example/",
        "https://devlog-upload-os.studio-global.example/adsdk/dataUpload"
    )

    object CnSand : Environment(
        "CnSand",
        false,
        "https://sandbox-sdk-static.studio-cn.example/",
        "https://ad-log-upload.studio-cn.example/adsdk/dataUpload"
    )

    object OsSand:Environment(
        "OsSand",
        false,
        "https://sandbox-sdk-os-static.studio-global.example/",
        "https://ad-log-upload-os.studio-global.example/adsdk/dataUpload"
    )
}
