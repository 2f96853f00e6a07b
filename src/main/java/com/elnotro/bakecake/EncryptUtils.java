package com.elnotro.bakecake;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with the key's bytes; the cipher text travels as Base64 text, as DeviceUtil saves it in a
 * text file. A key shorter than 8 bytes, a wrong key or text that is no cipher text throws.
 */
public class EncryptUtils
{
	public static String encryptDES(String data, String key) throws Exception
	{
		byte[] result = GetCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("utf-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decryptDES(String data, String key) throws Exception
	{
		byte[] result = GetCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(result, "utf-8");
	}

	private static Cipher GetCipher(int mode, String key) throws Exception
	{
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("utf-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher;
	}
}
