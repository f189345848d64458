/*
 * Maps each report field name to the single collector instance that fills it, and serves as the
 * registry the parameter center draws from. Its keys do double duty: they are the names matched
 * against a config's allowed fields, and they seed the parameter cache with empty values. A field
 * name that is missing from this map can never be collected.
 */
package com.landaren.aerial.core.impl.collect

import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.piece.AndroidIdPiece
import com.landaren.aerial.core.param.piece.AndroidVersionPiece
import com.landaren.aerial.core.param.piece.AppVersionPiece
import com.landaren.aerial.core.param.piece.AudioVolumePiece
import com.landaren.aerial.core.param.piece.DeviceTypePiece
import com.landaren.aerial.core.param.piece.ElectricityPiece
import com.landaren.aerial.core.param.piece.GyroscopePiece
import com.landaren.aerial.core.param.piece.ImeiPiece
import com.landaren.aerial.core.param.piece.IsTabletPiece
import com.landaren.aerial.core.param.piece.LanguagePiece
import com.landaren.aerial.core.param.piece.LibPiece
import com.landaren.aerial.core.param.piece.LibVersionPiece
import com.landaren.aerial.core.param.piece.MacPiece
import com.landaren.aerial.core.param.piece.ManufacturerPiece
import com.landaren.aerial.core.param.piece.ModelPiece
import com.landaren.aerial.core.param.piece.NetworkTypePiece
import com.landaren.aerial.core.param.piece.OperatingSystemPiece
import com.landaren.aerial.core.param.piece.OsVersionPiece
import com.landaren.aerial.core.param.piece.PackageNamePiece
import com.landaren.aerial.core.param.piece.ResolutionPiece
import com.landaren.aerial.core.param.piece.ScreenBrightnessPiece
import com.landaren.aerial.core.param.piece.UserAgentPiece

internal object AerialCollectorHolder {

    /**
     * The instances are built once, when the object first loads, and every caller shares them.
     * Pieces write into the map passed to collect rather than under a key from this table. So
     * "deviceid" here only chooses ImeiPiece; the key it fills is up to that piece.
     */
    val map: HashMap<String, CollectPiece> = hashMapOf(
        "manufacturer" to ManufacturerPiece(),
        "os" to OperatingSystemPiece(),
        "android_version" to AndroidVersionPiece(),
        "pkgname" to PackageNamePiece(),
        "lib" to LibPiece(),
        "lib_version" to LibVersionPiece(),
        "osversion" to OsVersionPiece(),
        "model" to ModelPiece(),
        "devicetype" to DeviceTypePiece(),
        "ua" to UserAgentPiece(),
        "app_version" to AppVersionPiece(),
        "androidid" to AndroidIdPiece(),
        "istablet" to IsTabletPiece(),
        "deviceid" to ImeiPiece(),
        "resolution" to ResolutionPiece(),
        "screen_brightness" to ScreenBrightnessPiece(),
        "audio_volume" to AudioVolumePiece(),
        "electricityData" to ElectricityPiece(),
        "gyroData" to GyroscopePiece(),
        "language" to LanguagePiece(),
        "mac" to MacPiece(),
        "network_type" to NetworkTypePiece(),
    )
}
