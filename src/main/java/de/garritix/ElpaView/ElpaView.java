/*
 * Starts the JavaFX program: start loads the settings through Application, builds the main window
 * from FXML, then opens the create-password dialog on a first start or the password dialog
 * otherwise, each modal over the main window. Each loaded controller gets this instance through
 * setMainApp. Opening an archive stores it in a field, refills the accounts menu and shows the
 * first account's employees in the tree, while the active account is kept in Application for the
 * rest of the program. Closing the main window stops the shared task executor, closes any open
 * archive and ends the VM.
 */
package de.garritix.ElpaView;

import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.config.Fxml;
import de.garritix.ElpaView.config.Graphics;
import de.garritix.ElpaView.tasks.UpdateCheckTask;
import de.garritix.ElpaView.views.CreatePasswordDialogController;
import de.garritix.ElpaView.views.MainWindowController;
import de.garritix.ElpaView.views.PasswordDialogController;
import de.garritix.ElpaView.views.dialogs.ExceptionDialog;
import de.garritix.elpaArchivTools.crypto.StringCryptoUtils;
import de.garritix.elpaArchivTools.model.Account;
import de.garritix.elpaArchivTools.model.Archive;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse hat die Aufgabe, alle Elemente der JavaFX-GUI zu initialisieren.
 * Die GUI wird in den Klassen der Controller weiter behandelt.
 */
public class ElpaView extends javafx.application.Application {
	private static Logger log = LoggerFactory.getLogger(ElpaView.class);

	/**
	 * Repräsentiert das geöffnete Elpa-Archiv
	 */
	private Archive archive;

	/**
	 * Die Primary-Stage, also das Fenster der GUI
	 */
	private Stage primaryStage;

	/**
	 * Das 'Root-Element', also das Container-Element, in dem alle Elemente der GUI untergebracht sind
	 */
	private VBox rootLayout;

	private PasswordDialogController passwordDialogController;

	private CreatePasswordDialogController createPasswordDialogController;

	/**
	 * Set by initRootLayout and used by archiveLoaded to reach the accounts menu and the tree; it
	 * stays null if the main window FXML fails to load.
	 */
	private MainWindowController mainWindowController;

	@Override
	public void start(Stage primaryStage) throws IOException, SQLException {
		// Points the system property elpaview at the elpaview folder in the user's home directory,
		// the same folder Application.loadConfig reads its properties file from.
		System.setProperty("elpaview", FileUtils.getUserDirectoryPath() + "/elpaview");
		Application.setPrimaryStage(primaryStage);
		// Must run before isFirstStart below, because loadConfig sets the first-start flag when
		// the properties file is missing or holds a blank archive path.
		Application.loadConfig();
		this.primaryStage = primaryStage;
		this.primaryStage.setTitle("ELPAview " + Application.getVersion());
		this.primaryStage.getIcons().add(new Image(Graphics.ICON_APP));

		// The main window needs its scene before either dialog opens, since both dialogs use
		// getPrimaryStage().getScene().getWindow() as owner and getScene() is null until
		// initRootLayout sets a scene.
		this.initRootLayout();

		if (Application.isFirstStart()) {
			this.initCreatePasswordDialog();
		} else {
			this.initPasswordDialog();
		}
	}


	/**
	 * Öffnet den Passwort-Dialog
	 */
	private void initPasswordDialog() {
		Stage stage = new Stage();

		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource(Fxml.PASSWORD_DIALOG));
			Parent root = loader.load();
			passwordDialogController = loader.getController();
			passwordDialogController.setMainApp(this);
			stage.setScene(new Scene(root));
			stage.setTitle("ELPAview");
			// With WINDOW_MODAL and the main window as owner, input to the main window is blocked
			// while this dialog is open.
			stage.initModality(Modality.WINDOW_MODAL);
			// Consuming the close request means the dialog cannot be dismissed from its title bar.
			stage.setOnCloseRequest(Event::consume);
			stage.setResizable(false);
			stage.initOwner(getPrimaryStage().getScene().getWindow());
			stage.getIcons().add(new Image(Graphics.ICON_APP));
			stage.show();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Öffnet den InitialPassword-Dialog
	 */
	private void initCreatePasswordDialog() {
		Stage stage = new Stage();

		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource(Fxml.CREATE_PASSWORD_DIALOG));
			Parent root = loader.load();
			createPasswordDialogController = loader.getController();
			createPasswordDialogController.setMainApp(this);
			stage.setScene(new Scene(root));
			stage.setTitle("ELPAview");
			stage.initModality(Modality.WINDOW_MODAL);
			// Unlike the password dialog, closing this one ends the whole JavaFX program.
			stage.setOnCloseRequest(event -> Platform.exit());
			stage.setResizable(false);
			stage.initOwner(getPrimaryStage().getScene().getWindow());
			stage.getIcons().add(new Image(Graphics.ICON_APP));
			stage.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Initialisiert das Root-Layout.
	 */
	public void initRootLayout() {
		try {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(ElpaView.class.getResource(Fxml.MAIN_WINDOW_MIN));
			rootLayout = loader.load();
			mainWindowController = loader.getController();
			mainWindowController.setMainApp(this);

			Scene scene = new Scene(rootLayout);
			primaryStage.setScene(scene);
			primaryStage.show();
			primaryStage.setResizable(false);
			// On close, shutdown stops the executor from taking new tasks, the stage closes, and
			// the thread waits at most one second for running tasks before closing the archive and
			// calling System.exit(0), which also ends any task still running.
			primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent event) {
					log.debug("shutting down progressBar tasks");
					Application.getProgressBarUpdatingTasks().shutdown();
					log.debug("shutting down primary stage");
					primaryStage.close();
					try {
						Application.getProgressBarUpdatingTasks().awaitTermination(1, TimeUnit.SECONDS);
						log.debug("progressBar tasks shut down");
					} catch (InterruptedException e) {
						// An interrupt only prints its stack trace; the handler still closes the
						// archive and exits.
						e.printStackTrace();
					}
					log.debug("shutting down archive");
					// If the window is closed before an archive was opened, there is none to close.
					if (getArchive() != null) {
						getArchive().close();
					}
					log.debug("exiting VM");
					System.exit(0);
				}
			});
		} catch (IOException e) {
			// On failure only the log entry is written, so mainWindowController stays null and the
			// window gets no scene.
			log.error("Fehler beim Initilisieren des Hauptfensters", e);
		}
	}


	public Stage getPrimaryStage() {
		return primaryStage;
	}

	/**
	 * launch creates an instance of this class and calls start on the JavaFX application thread.
	 */
	public static void main(String[] args) {
		launch(args);
	}

	public Archive getArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	/**
	 * Uses the password stored in Application; an IOException or SQLException is shown in an
	 * exception dialog over the main window instead of being thrown.
	 */
	public void openArchive() {
		try {
			tryOpenArchive(Application.getUserPassword());
		} catch (IOException | SQLException e) {
			ExceptionDialog.show(e, "Das Archiv konnte nicht geöffnet werden: ", primaryStage);
		}
	}

	/**
	 * Unlike openArchive, this lets IOException and SQLException reach the caller, and the field
	 * is only replaced once Archive.openArchive returns, so a failed attempt keeps the previous
	 * archive.
	 */
	public void tryOpenArchive(String userPassword) throws IOException, SQLException {
		Archive archive = Archive.openArchive(Application.getDefaultArchivePath(), userPassword);
		setArchive(archive);
		// archiveLoaded reads the field, so it has to be set first.
		archiveLoaded();
	}

	public void archiveLoaded() {
		// Cleared first so that opening another archive does not leave the previous archive's
		// accounts in the menu.
		mainWindowController.getAccountsMenu().getItems().clear();
		List<Account> accounts = archive.getAccounts();
		// With no accounts the menu stays empty, the tree is not refilled and the active account
		// keeps its earlier value.
		if (!accounts.isEmpty()) {
			Account account = accounts.get(0); //first account in list
			Application.setActiveAccount(account);
			mainWindowController.populateTree(account.getEmployees());

			for (Account acc : accounts) {
				// The items share no ToggleGroup, so the handler below keeps the radio selection
				// consistent by hand.
				RadioMenuItem menuItem = new RadioMenuItem(acc.getZugangsnr());
				menuItem.setUserData(acc);
				menuItem.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						RadioMenuItem menuItem = (RadioMenuItem) event.getSource();
						Account activeAccount = Application.getActiveAccount();
						Account selectedAccount = (Account) menuItem.getUserData();

						// Clicking an already selected item toggles it off, so it is selected
						// again to keep the active account marked.
						if (activeAccount.equals(selectedAccount)) {
							menuItem.setSelected(true);
						} else {
							Application.setActiveAccount(selectedAccount);
							// Each item ends up selected only if its user data equals the chosen
							// account; the cast holds because this method fills the menu with
							// RadioMenuItems after clearing it.
							for (MenuItem item : mainWindowController.getAccountsMenu().getItems()) {
								((RadioMenuItem) item).setSelected((item.getUserData().equals(selectedAccount)));
							}
							mainWindowController.populateTree(selectedAccount.getEmployees());
						}
					}
				});
				// Marks the item of the first account, matching the account made active above.
				if (acc.equals(account)) {
					menuItem.setSelected(true);
				}
				mainWindowController.getAccountsMenu().getItems().add(menuItem);
			}
		}
	}

	/**
	 * Builds one entry per file-encryption key of the open archive, in the same order, each
	 * encrypted with the current user password by StringCryptoUtils; the list then replaces the
	 * one in Application, which also writes it to the properties file. A crypto exception aborts
	 * before anything is stored.
	 */
	public void updatePasswordRecoveryList() throws InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		List<String> passwordRecoveryList = new ArrayList<String>();
		List<String> fileEncryptionKeyStringList = archive.getFileEncryptionKeyStringList();
		log.info("updating password recovery list with " + fileEncryptionKeyStringList.size() + " keys.");
		for (String key : fileEncryptionKeyStringList) {
			String passwordEncrypted = StringCryptoUtils.encrypt(key, Application.getUserPassword());
			passwordRecoveryList.add(passwordEncrypted);
		}
		Application.setPasswordRecoveryList(passwordRecoveryList);
	}

	public MainWindowController getMainWindowController() {
		return mainWindowController;
	}

	/**
	 * The update check is queued on the same single-thread executor as the progress-bar tasks, so
	 * it runs only after tasks submitted before it.
	 */
	public void startUpdateCheck() {
		Application.getProgressBarUpdatingTasks().submit(new UpdateCheckTask());
	}
}
