package com.jalterex.femlibrary;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 CBC file cipher. The key comes with each call, the IV is the one set last by
 * setKeyAndIv.
 */
public class AesFileCipher {
	private static byte[] iv;

	public void setKeyAndIv(byte[] key, byte[] iv) {
		AesFileCipher.iv = iv;
	}

	public static void encryptFile(String key, File in, File out) throws Exception {
		cryptFile(Cipher.ENCRYPT_MODE, key, in, out);
	}

	public static void decryptFile(String key, File in, File out) throws Exception {
		cryptFile(Cipher.DECRYPT_MODE, key, in, out);
	}

	private static void cryptFile(int mode, String key, File in, File out) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv));
		byte[] data = new byte[(int) in.length()];
		DataInputStream is = new DataInputStream(new FileInputStream(in));
		is.readFully(data);
		is.close();
		// The whole result is computed before the output file is opened, so a failure leaves no
		// partial file.
		byte[] result = cipher.doFinal(data);
		OutputStream os = new FileOutputStream(out);
		os.write(result);
		os.close();
	}
}
