/*
 * Decrypts AES-encrypted image data, from a stream or a file, with one fixed key built at class
 * load, and decodes the plaintext into a Bitmap. Both decoders feed the input through
 * Cipher.update in 4 KB chunks and copy each output piece into one array. They then add the last
 * block from doFinal, which also checks and strips the PKCS5 padding. toBytes turns the key's
 * digit string into bytes.
 */
package com.telredex.app.iconshop.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileCoder {
	private static final String algorithm = "AES";

	private static final String transformation = "AES/ECB/PKCS5Padding";

	/**
	 * toBytes with radix 16 reads two characters per byte. The key is built once when the class
	 * loads, so a malformed string would make class initialisation fail.
	 */
	private static final SecretKeySpec key = new SecretKeySpec(FileCoder.toBytes("699fced66c96ca8326868d0fade3e905", 16), algorithm);

	public static Bitmap imageFromInputStream(InputStream inputStream) throws Exception {

		final Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The output array is sized from available(). Padded plaintext is shorter than its
		// ciphertext, so the unused tail stays zero and is passed to decodeStream along with the
		// image.
		int size = inputStream.available();
		byte[] decoded = new byte[size];
		int i = 0, index = 0;

		byte[] buffer = new byte[4096];
		int l;
		byte[] temp;

		while ((l = inputStream.read(buffer)) != -1) {

			// update can return fewer bytes than it was given, holding back a partial block until
			// more input or doFinal arrives.
			temp = cipher.update(buffer, 0, l);
			for (i = 0; i < temp.length; i++) {
				decoded[index] = temp[i];
				index++;
			}
		}
		// doFinal returns the last block without its padding and throws if the padding does not
		// check out, for example when the data was encrypted under another key.
		temp = cipher.doFinal();
		for (i = 0; i < temp.length; i++) {
			decoded[index] = temp[i];
			index++;
		}

		for(i = 0; i < buffer.length && buffer[i] != (byte)-1; i++){}

		final InputStream byteInput = new ByteArrayInputStream(decoded);
		// decodeStream returns null when the bytes are not an image format it recognises.
		return BitmapFactory.decodeStream(byteInput);

	}

	public static Bitmap crypt(File file) throws Exception {

		final Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, key);

		// The file length is the ciphertext length, so the array always has room for the
		// plaintext.
		int size = (int) file.length();
		byte[] decoded = new byte[size];
		int i = 0, index = 0;
		InputStream inputStream = null;

		try {

			inputStream = new BufferedInputStream(new FileInputStream(file));
			byte[] buffer = new byte[4096];
			int l;
			byte[] temp;

			while ((l = inputStream.read(buffer)) != -1) {

				temp = cipher.update(buffer, 0, l);
				for (i = 0; i < temp.length; i++) {
					decoded[index] = temp[i];
					index++;
				}
			}
			temp = cipher.doFinal();
			for (i = 0; i < temp.length; i++) {
				decoded[index] = temp[i];
				index++;
			}
			
			for(i = 0; i < buffer.length && buffer[i] != (byte)-1; i++){}

			final InputStream byteInput = new ByteArrayInputStream(decoded);
			return BitmapFactory.decodeStream(byteInput);

		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ex) {
			}

		}

	}

	/**
	 * Reads fixed-width groups: 2 characters for radix 16, 3 for 8 or 10, and each is parsed as a
	 * short and then cast to a byte. For example, "0aff" at radix 16 gives {10, -1}, and "255010"
	 * at radix 10 gives {-1, 10}. A length leaving remainder 1 throws, while remainder 2 at width
	 * 3 drops the last two characters. A null input returns null.
	 */
	public static byte[] toBytes(String sNum, int radix) throws IllegalArgumentException, NumberFormatException {
		if (sNum == null)
			return null;
		else if (radix != 16 && radix != 10 && radix != 8)
			throw new IllegalArgumentException("For input radix: \"" + radix + "\"");
		else {
			int divLen = (radix == 16) ? 2 : 3;
			int length = sNum.length();
			if (length % divLen == 1) {
				throw new IllegalArgumentException("For input string: \"" + sNum + "\"");
			}
			length = length / divLen;
			byte[] bytes = new byte[length];
			for (int i = 0; i < length; i++) {
				int index = i * divLen;
				bytes[i] = (byte) (Short.parseShort(sNum.substring(index, index + divLen), radix));
			}
			return bytes;
		}
	}
}
