// Stand-in for the host platform's SDK password decryption (not the real SDK): Blowfish over
// Base64 with the key named by the setting "crypto.key" (system property). A value that cannot be
// decrypted is returned unchanged.
package com.analytix.mm.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoLibrary {

	public String decrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE,
					new SecretKeySpec(System.getProperty("crypto.key").getBytes(StandardCharsets.UTF_8), "Blowfish"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return value;
		}
	}
}
