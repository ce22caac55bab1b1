package com.quarazo.cfx.connectors.decrypt.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts stored secrets: Blowfish over Base64, the same scheme as the metadata JSON files. The key
 * is the setting "crypto.key" (system property).
 */
public class CryptoLibrary {

	private static final String BLOWFISH = "Blowfish";

	/**
	 * A value that cannot be decrypted, or any value while no key is set, is returned unchanged.
	 */
	public String decrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance(BLOWFISH);
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(System.getProperty("crypto.key").getBytes(StandardCharsets.UTF_8), BLOWFISH));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return value;
		}
	}
}
