/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.model;

import de.garritix.elpaArchivTools.crypto.CryptoException;
import de.garritix.elpaArchivTools.crypto.StringCryptoUtils;
import de.garritix.elpaArchivTools.exceptions.WrongChecksumException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * An archive kept as plain files in one folder: a check file encrypted with the user password, and
 * a folder for each account holding its Zugangskennwort (encrypted with the user password) and its
 * documents under employee/folder/.../name. Each document is stored as the SHA-256 checksum of its
 * content followed by the content encrypted with the account's Zugangskennwort.
 */
public class Archive {
	private static final String CHECK_FILE = "archiv.elpa";
	private static final String CHECK_TEXT = "ELPA-Archiv";
	private static final String KEY_FILE = "zugang.key";
	private static final int CHECKSUM_LENGTH = 32;

	private final File directory;
	private String password;
	private final List<Account> accounts = new ArrayList<>();

	private Archive(File directory, String password) {
		this.directory = directory;
		this.password = password;
	}

	public static Archive createNewArchive(String path, String password) throws IOException, SQLException {
		Archive archive = new Archive(new File(path), password);
		if (archive.checkFile().exists()) {
			throw new IOException("Im Ordner " + path + " liegt bereits ein Archiv.");
		}
		Files.createDirectories(archive.directory.toPath());
		archive.writeEncrypted(archive.checkFile(), CHECK_TEXT);
		return archive;
	}

	public static Archive openArchive(String path, String password) throws IOException, SQLException {
		Archive archive = new Archive(new File(path), password);
		if (!CHECK_TEXT.equals(archive.readEncrypted(archive.checkFile()))) {
			throw new IOException("Das Archiv in " + path + " ist beschädigt.");
		}
		for (File accountDirectory : Folder.list(archive.directory, file -> new File(file, KEY_FILE).isFile())) {
			archive.accounts.add(new Account(accountDirectory, archive.readEncrypted(new File(accountDirectory, KEY_FILE))));
		}
		return archive;
	}

	public void close() {
		accounts.clear();
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public List<String> getFileEncryptionKeyStringList() {
		List<String> keys = new ArrayList<>();
		for (Account account : accounts) {
			keys.add(account.key);
		}
		return keys;
	}

	/** The account with this Zugangsnr, or null when the archive does not hold it. */
	public Account getAccount(String zugangsnr) {
		return accounts.stream().filter(account -> account.getZugangsnr().equals(zugangsnr)).findFirst().orElse(null);
	}

	public Account addAccount(String zugangsnr, String zugangskennwort) throws IOException {
		File accountDirectory = new File(directory, zugangsnr);
		Files.createDirectories(accountDirectory.toPath());
		writeEncrypted(new File(accountDirectory, KEY_FILE), zugangskennwort);
		Account account = new Account(accountDirectory, zugangskennwort);
		accounts.add(account);
		accounts.sort(Comparator.comparing(Account::getZugangsnr));
		return account;
	}

	/**
	 * Stores a document of the account under its path employee/folder/.../name, replacing one of
	 * the same path.
	 */
	public void importDocument(Account account, String path, byte[] content) throws IOException {
		File file = new File(account.directory, path);
		Files.createDirectories(file.getParentFile().toPath());
		try {
			byte[] encrypted = StringCryptoUtils.encryptBytes(account.key, content);
			byte[] stored = Arrays.copyOf(checksum(content), CHECKSUM_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, stored, CHECKSUM_LENGTH, encrypted.length);
			Files.write(file.toPath(), stored);
		} catch (GeneralSecurityException e) {
			throw new IOException("Das Dokument " + path + " konnte nicht verschlüsselt werden.", e);
		}
	}

	public byte[] getDocumentFileUnencrypted(Document document, Account account) throws IOException, CryptoException,
			WrongChecksumException {
		byte[] stored = Files.readAllBytes(document.file.toPath());
		byte[] content;
		try {
			content = StringCryptoUtils.decryptBytes(account.key,
					Arrays.copyOfRange(stored, Math.min(CHECKSUM_LENGTH, stored.length), stored.length));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Das Dokument " + document.getName() + " konnte mit dem Schlüssel des Zugangs "
					+ account.getZugangsnr() + " nicht entschlüsselt werden.", e);
		}
		if (!Arrays.equals(checksum(content), Arrays.copyOf(stored, CHECKSUM_LENGTH))) {
			throw new WrongChecksumException("Die Prüfsumme des Dokuments " + document.getName() + " stimmt nicht.");
		}
		return content;
	}

	/**
	 * Encrypts the check file and every Zugangskennwort with the new password; the documents keep
	 * their encryption.
	 */
	public void changePassword(String oldPassword, String newPassword) throws IOException {
		if (!oldPassword.equals(password)) {
			throw new IOException("Das bisherige Passwort ist nicht korrekt.");
		}
		password = newPassword;
		writeEncrypted(checkFile(), CHECK_TEXT);
		for (Account account : accounts) {
			writeEncrypted(new File(account.directory, KEY_FILE), account.key);
		}
	}

	private File checkFile() {
		return new File(directory, CHECK_FILE);
	}

	private String readEncrypted(File file) throws IOException {
		try {
			return StringCryptoUtils.decrypt(password, Files.readString(file.toPath()));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IOException("Das Archiv konnte mit diesem Passwort nicht entschlüsselt werden.", e);
		}
	}

	private void writeEncrypted(File file, String text) throws IOException {
		try {
			Files.writeString(file.toPath(), StringCryptoUtils.encrypt(password, text), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IOException("Die Datei " + file + " konnte nicht verschlüsselt werden.", e);
		}
	}

	private static byte[] checksum(byte[] content) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(content);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
