/*
 * Builds a signature for a request. Each instance draws 8 random bytes as a hex salt and hashes
 * the key followed by that salt with MD5. The second constructor also reads the device's
 * ANDROID_ID. The public fields are what the caller sends along.
 */
package com.fenrarel.saltsign;

import java.security.MessageDigest;
import java.security.SecureRandom;

import android.content.Context;
import android.provider.Settings;

// A salted request signature: a fresh random salt per instance, and sign = MD5 hex of key + salt.
public class SaltSign {
	public String sign;
	public String salt;
	public String androidId;

	public SaltSign(String key) {
		byte[] b = new byte[8];
		new SecureRandom().nextBytes(b);
		// 8 bytes give 16 lowercase hex characters.
		salt = hex(b);
		try {
			sign = hex(MessageDigest.getInstance("MD5").digest(
					(key + salt).getBytes("UTF-8")));
		} catch (Exception e) {
			// Java requires every platform to provide MD5 and UTF-8, so this only rethrows the
			// checked exceptions unchecked.
			throw new RuntimeException(e);
		}
	}

	public SaltSign(Context context, String key) {
		this(key);
		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02x", b[i] & 0xff));
		return sb.toString();
	}
}
