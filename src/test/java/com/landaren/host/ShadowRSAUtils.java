package com.landaren.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.landaren.platform.account.sdk.utils.RSAUtils;
import com.landaren.standin.account.PassportStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Base64;

/**
 * Porte encrypts to the key of the passport server it talks to: in a run, that is the stand-in
 * passport server (stubs: PassportStandIn), so the stand-in's public key takes the place of the
 * built-in one.
 */
@Implements(RSAUtils.class)
public class ShadowRSAUtils {
    @RealObject
    private RSAUtils realObject;

    @Implementation
    protected byte[] encryptByPublicKey(byte[] data, byte[] publicKey) {
        return reflector(RSAUtilsReflector.class, realObject)
                .encryptByPublicKey(data, Base64.getDecoder().decode(PassportStandIn.publicKeyBase64()));
    }

    @ForType(RSAUtils.class)
    interface RSAUtilsReflector {
        @Direct
        byte[] encryptByPublicKey(byte[] data, byte[] publicKey);
    }
}
