/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key derived from the password (PBKDF2); the result holds salt, IV and cipher text.
 * A wrong password fails the GCM tag check with an AEADBadTagException, a BadPaddingException.
 */
public class StringCryptoUtils {
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String encrypt(String password, String text) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		return Base64.getEncoder().encodeToString(encryptBytes(password, text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String password, String encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		return new String(decryptBytes(password, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
	}

	public static byte[] encryptBytes(String password, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(salt);
		RANDOM.nextBytes(iv);
		byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(data);
		return ByteBuffer.allocate(SALT_LENGTH + IV_LENGTH + cipherText.length).put(salt).put(iv).put(cipherText).array();
	}

	public static byte[] decryptBytes(String password, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		if (encrypted.length < SALT_LENGTH + IV_LENGTH) {
			throw new IllegalBlockSizeException("Verschlüsselte Daten sind zu kurz");
		}
		ByteBuffer buffer = ByteBuffer.wrap(encrypted);
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		buffer.get(salt).get(iv);
		return cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(encrypted, buffer.position(), buffer.remaining());
	}

	private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		try {
			cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e);
		}
		return cipher;
	}
}
