/*
 * Encrypts with an RSA public key and decrypts with an RSA private key, using PKCS#1 v1.5 padding,
 * plus a string wrapper that takes and returns Base64 text. Each method first offers the call to
 * the static RuntimeDirector m__m by its own index (0 to 2) and returns that result when
 * isRedirect agrees.
 */
package com.landaRen.support.utils;

import android.os.Build;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	public static final String RSA = "RSA";
	public static final String TRANSFORMATION = "RSA/None/PKCS1Padding";
	public static RuntimeDirector m__m;

	/**
	 * 用公钥加密
	 */
	public static String encryptByPublicKey(String data, String key) {
		RuntimeDirector m__m = RSAUtils.m__m;
		if (m__m != null && m__m.isRedirect(0)) {
			return (String) m__m.invocationDispatch(0, null, data, key);
		}

		try {
			// Any failure here, from a bad Base64 key to input too long for the key, is printed
			// and turned into the empty string returned below.
			byte[] keyBytes = Base64Utils.decode(key);
			// data.getBytes() uses the platform default charset, so the decrypting side must
			// decode the plaintext with the same charset.
			return Base64Utils.encode(encryptByPublicKey(data.getBytes(), keyBytes));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * With PKCS#1 padding the input can be at most the key size in bytes minus 11: a 2048-bit key
	 * accepts 256 - 11 = 245 bytes and yields 256 bytes of ciphertext.
	 */
	public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
		RuntimeDirector m__m = RSAUtils.m__m;
		if (m__m != null && m__m.isRedirect(1)) {
			return (byte[]) m__m.invocationDispatch(1, null, data, publicKey);
		}

		// 得到公钥
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
		KeyFactory kf;
		try {
			// Below Android P the key factory is requested from the provider named "BC"; from P
			// on, the default provider lookup is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				kf = KeyFactory.getInstance(RSA);
			} else {
				kf = KeyFactory.getInstance(RSA, "BC");
			}
			PublicKey keyPublic = kf.generatePublic(keySpec);
			// 加密数据
			Cipher cp = Cipher.getInstance(TRANSFORMATION);
			cp.init(Cipher.ENCRYPT_MODE, keyPublic);
			return cp.doFinal(data);
		} catch (Exception e) {
			throw e;
		}
	}

	public static byte[] decryptByPrivateKey(byte[] encryptedData, byte[] privateKey) throws Exception {
		RuntimeDirector m__m = RSAUtils.m__m;
		if (m__m != null && m__m.isRedirect(2)) {
			return (byte[]) m__m.invocationDispatch(2, null, encryptedData, privateKey);
		}

		// Expects a PKCS#8-encoded key; unlike encryption, the default provider is used on every
		// API level, and errors propagate to the caller.
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKey);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA);
		PrivateKey keyPrivate = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
		/**
		 * 解密数据
		 */
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keyPrivate);
		return cipher.doFinal(encryptedData);
	}
}
