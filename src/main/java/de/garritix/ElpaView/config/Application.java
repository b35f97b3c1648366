package de.garritix.ElpaView.config;

import de.garritix.ElpaView.updateInfo.ElpaViewVersion;
import de.garritix.ElpaView.views.dialogs.ExceptionDialog;
import de.garritix.elpaArchivTools.model.Account;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.stage.Window;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application {
	private static Logger log = LoggerFactory.getLogger(Application.class);

	/**
	 * Programm-Version
	 */
	private static final ElpaViewVersion version = new ElpaViewVersion(1, 0, 2);

	private static final String PROPERTIES_FILE_NAME = "elpaView.properties";
	private static final String PROP_DEFAULT_ARCHIVE_PATH = "defaultArchivePath";

	/**
	 * Konfigurations-Klasse
	 */
	private static PropertiesConfiguration config;

	/**
	 * Wird das Programm zum ersten Mal gestartet?
	 */
	private static boolean firstStart = false;

	/**
	 * Der Default-Archiv-Pfad.
	 */
	private static String defaultArchivePath;

	/**
	 * Das Passwort des aktuellen Nutzers.
	 */
	private static String userPassword;

	/**
	 * Der aktive Account ('Mandant').
	 * Die GUI zeigt immer die Einträge eines Accounts an.
	 */
	private static Account activeAccount;

	public static final String STATUS_LABEL_DEFAULT_TEXT =
			"Beispielfirma GmbH (einfach effizient) Copyright © " + LocalDate.now().getYear();

	public static final String INFO_WINDOW_COPYRIGHT_TEXT =
			"Copyright © " + LocalDate.now().getYear() + " Beispielfirma GmbH (einfach effizient)";

	public static final String USER_MANUAL_PATH = "docs/Benutzerhandbuch_" + version.toString() + ".pdf";

	/**
	 * The environment variable ELPAVIEW_UPDATE_URL points the update check at another address.
	 */
	public static final String UPDATE_CHECK_URL = StringUtils.defaultIfBlank(System.getenv("ELPAVIEW_UPDATE_URL"),
			"https://updates.example/elpaview.txt");
	public static final String UPDATE_CHECK_PROPERTY_VERSION = "current.version";
	public static final String UPDATE_CHECK_PROPERTY_UPDATE_PATH = "update.path";
	public static final String UPDATE_CHECK_PROPERTY_UPDATE_INFO = "update.info";

	/**
	 * Enthält die verschlüsselten Datei-Verschlüsselungs-Passwörter
	 */
	private static final String PROP_PASSWORD_RECOVERY = "password.recovery";
	private static List<String> passwordRecoveryList = new ArrayList<>();

	/**
	 * A single thread means progress-bar tasks and the update check run one after another, never
	 * at the same time.
	 */
	private static ExecutorService progressBarUpdatingTasksPool = Executors.newSingleThreadExecutor();

	/**
	 * Die MainStage, also das Hauptfenster von ELPAview.
	 */
	private static Window mainStage;


	public static Account getActiveAccount() {
		return activeAccount;
	}

	/**
	 * Liefert den Pfad zum Standard-Archiv
	 *
	 * @return Pfad zum Standard-Archiv
	 */
	public static String getDefaultArchivePath() {
		return defaultArchivePath;
	}

	public static List<String> getPasswordRecoveryList() {
		return passwordRecoveryList;
	}

	public static Window getPrimaryStage() {
		return mainStage;
	}

	public static ExecutorService getProgressBarUpdatingTasks() {
		return progressBarUpdatingTasksPool;
	}

	public static String getUserPassword() {
		return userPassword;
	}

	/**
	 * Liefert die Version des Programms
	 *
	 * @return Versionsnummer
	 */
	public static ElpaViewVersion getVersion() {
		return version;
	}

	/**
	 * Startet das Programm zum ersten mal?
	 *
	 * @return Programm zum ersten mal gestartet
	 */
	public static Boolean isFirstStart() {
		return firstStart;
	}

	/**
	 * Läd die Einstellungen
	 */
	public static void loadConfig() {
		// The path is built the same way as in start; if the file cannot be created here, only the
		// stack trace is printed, and loading it below fails and ends the program.
		if (!Files.exists(Paths.get(FileUtils.getUserDirectoryPath() + "/elpaview/" + PROPERTIES_FILE_NAME))) {
			log.info("No Properties file found. Creating new: " + Paths.get(PROPERTIES_FILE_NAME).toString());
			Application.firstStart = true; //das Programm wurde gerade zum ersten mal geöffnet

			//eine neue Datei wird angelegt
			try {
				config = new PropertiesConfiguration();
				config.save(FileUtils.getUserDirectoryPath() + "/elpaview/" + PROPERTIES_FILE_NAME);
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
		}
		try {
			//lade Konfigurationsdatei
			log.debug("loading properties file");
			// A fresh object is loaded even if the file was only just created, so that config
			// always reflects the contents on disk.
			config = new PropertiesConfiguration();
			config.load(FileUtils.getUserDirectoryPath() + "/elpaview/" + PROPERTIES_FILE_NAME);
			defaultArchivePath = config.getString(PROP_DEFAULT_ARCHIVE_PATH);
			List<Object> passwordRecoveryObjectList = config.getList(PROP_PASSWORD_RECOVERY, new ArrayList<>());
			for (Object object : passwordRecoveryObjectList) {
				// Entries are appended to the existing list, so a second call to loadConfig would
				// duplicate them.
				passwordRecoveryList.add(object.toString());
			}
			// An empty or whitespace-only path also counts as first start, even when the file
			// already exists.
			if (StringUtils.isBlank(defaultArchivePath)) {
				//es wurde noch kein Archiv eingetragen
				Application.firstStart = true; //das Programm wurde gerade zum ersten mal geöffnet
			}
		} catch (ConfigurationException e) {
			log.error("Error while reading properties file: ", e);
			// Without its settings there is no archive to open, so the program ends after the error;
			// the main window has no scene yet to own the dialog.
			ExceptionDialog.show(e, "Fehler beim Laden der Konfiguration:", null);
			Platform.exit();
		}
	}

	/**
	 * speichert die Einstellungen
	 */
	private static void saveConfig() {
		try {
			config.save(FileUtils.getUserDirectoryPath() + "/elpaview/" + PROPERTIES_FILE_NAME);
			log.debug("Config saved");
		} catch (ConfigurationException e) {
			log.error("Error while writing properties file: ", e);
			// Before setPrimaryStage has run, mainStage is still null and the dialog has no parent
			// window.
			ExceptionDialog.show(e, "Fehler beim Speichern der Konfiguration:", mainStage);
		}
	}

	public static void setActiveAccount(Account account) {
		activeAccount = account;
	}

	/**
	 * Setzt das aktuelle Standard-Archiv
	 *
	 * @param path Pfad zur ELPA-Datei
	 */
	public static void setDefaultArchivePath(String path) {
		defaultArchivePath = path;
		// The field and the configuration are updated together and saved right away, so the file
		// always matches the value in memory.
		config.setProperty(PROP_DEFAULT_ARCHIVE_PATH, path);
		saveConfig();
	}

	public static void setPasswordRecoveryList(List<String> passwordRecoveryList) {
		Application.passwordRecoveryList = passwordRecoveryList;
		config.setProperty(PROP_PASSWORD_RECOVERY, passwordRecoveryList);
		saveConfig();
	}

	public static void setPrimaryStage(Window primaryStage) {
		mainStage = primaryStage;
	}

	public static void setUserPassword(String userPassword) {
		Application.userPassword = userPassword;
	}

	public static String getInfoWindowCopyrightText() {
		return INFO_WINDOW_COPYRIGHT_TEXT;
	}
}
