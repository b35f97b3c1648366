/*
 * Backs the preferences dialog, which offers two actions: moving the archive into another, empty
 * directory and changing the archive password. Both check their input on the JavaFX thread and
 * then run the work as a task on Application.getProgressBarUpdatingTasks(), passing the main
 * window's status label, its progress bar and the button that started the action. After loading,
 * the opener must call setMainApp, and it must call initAccelerators once the scene is attached;
 * initialize only fills in the current archive path.
 */
package de.garritix.ElpaView.views;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.tasks.ChangePasswordTask;
import de.garritix.ElpaView.tasks.MoveArchiveTask;
import de.garritix.ElpaView.utils.PasswordValidator;
import de.garritix.ElpaView.views.dialogs.AlertDialog;
import de.garritix.ElpaView.views.dialogs.ExceptionDialog;

import java.io.File;
import java.util.concurrent.FutureTask;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuPreferencesController {
	private static Logger log = LoggerFactory.getLogger(MenuPreferencesController.class);
	private ElpaView mainApp;
	@FXML
	private TextField archiveCurrentPath;
	@FXML
	private TextField newArchivePath;
	@FXML
	private Button browseToArchivePath;
	@FXML
	private Button moveArchive;
	@FXML
	private Button cancelArchivePath;
	@FXML
	private PasswordField newPassword;
	@FXML
	private PasswordField oldPassword;
	@FXML
	private Button btnChangePassword;
	@FXML
	private Button btnCancelPassword;
	@FXML
	private PasswordField reenteredPassword;

	@FXML
	public void initialize() {
		archiveCurrentPath.setText(Application.getDefaultArchivePath());
	}

	/**
	 * btnCancelPassword must already belong to a scene, because the accelerator is registered on
	 * that scene. Pressing ESC fires the cancel button, so it does whatever that button's handler
	 * does.
	 */
	public void initAccelerators() {
		// Exit dialog on ESC key.
		btnCancelPassword.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.ESCAPE), new Runnable() {
			@Override
			public void run() {
				btnCancelPassword.fire();
			}
		});

	}

	@FXML
	public void openFileChooser(ActionEvent event) {
		// get a handle to the stage
		Node source = (Node) event.getSource();
		Stage stage = (Stage) source.getScene().getWindow();
		final DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setInitialDirectory(FileUtils.getUserDirectory());
		// A cancelled chooser returns null, which clears the target field instead of keeping an
		// older choice.
		File archivePath = directoryChooser.showDialog(stage);
		if (archivePath == null) {
			newArchivePath.setText("");
		} else {
			newArchivePath.setText(archivePath.toString());
		}
	}

	/**
	 * Moves the archive from the default path to the typed or chosen directory. The target must
	 * already exist and be empty. For example, an empty field gives new File(""), which is not a
	 * directory and is rejected, and a folder holding one file fails the second check. Each
	 * rejection shows an error and returns before any task is created.
	 */
	@FXML
	public void archiveVerschiebenClicked(ActionEvent event) {
		File currentArchivePath = new File(Application.getDefaultArchivePath());
		File newArchive = new File(newArchivePath.getText());

		if (!newArchive.isDirectory()) {
			AlertDialog.show(Alert.AlertType.ERROR, "Der Ordner existiert nicht!", "Der Ordner existiert nicht! Bitte legen Sie diesen an.", mainApp
					.getPrimaryStage());
			return;
		} else if (newArchive.listFiles().length > 0) {
			AlertDialog.show(Alert.AlertType.ERROR, "Zielverzeichnis ist nicht leer", "Das Archiv darf nur in einen leeren Ordner verschoben werden!",
					mainApp.getPrimaryStage());
			return;
		}

		// The move button is passed to the task along with the main window's status widgets.
		MoveArchiveTask moveArchiveTask = new MoveArchiveTask(mainApp, currentArchivePath, newArchive, mainApp.getMainWindowController().getStatusLabel(),
				mainApp.getMainWindowController().getProgressBar(), moveArchive);
		Application.getProgressBarUpdatingTasks().execute(moveArchiveTask);
	}

	public ElpaView getMainApp() {
		return mainApp;
	}

	public void setMainApp(ElpaView mainApp) {
		this.mainApp = mainApp;
	}

	/**
	 * Closes whichever window holds the clicked control, which is the preferences dialog.
	 */
	@FXML
	public void abbrechenClicked(ActionEvent event) {
		// get a handle to the stage
		Node source = (Node) event.getSource();
		Stage stage = (Stage) source.getScene().getWindow();

		stage.close();
	}

	/**
	 * Checks run in a fixed order, and only the first failure is reported: old password blank, new
	 * blank, repeat blank, repeat mismatch, old password not matching the stored one, then the
	 * validator's message. The validator's result counts as acceptable only when it returns null;
	 * it is computed up front even when a field is blank.
	 */
	@FXML
	public void changePasswordClicked(ActionEvent event) {
		String validationMessage = PasswordValidator.validate(newPassword.getText());
		if (StringUtils.isBlank(oldPassword.getText())) {
			AlertDialog.show(Alert.AlertType.WARNING, "", "Bitte geben Sie ihr bisheriges Passwort ein.", mainApp.getPrimaryStage());
		} else if (StringUtils.isBlank(newPassword.getText())) {
			AlertDialog.show(Alert.AlertType.WARNING, "", "Bitte geben Sie ihr neues Passwort ein.", mainApp.getPrimaryStage());
		} else if (StringUtils.isBlank(reenteredPassword.getText())) {
			AlertDialog.show(Alert.AlertType.WARNING, "", "Bitte geben Sie die Wiederholung ihres neuen Passworts ein.", mainApp.getPrimaryStage());
		} else if (!newPassword.getText().equals(reenteredPassword.getText())) {
			AlertDialog.show(Alert.AlertType.WARNING, "", "Die Wiederholung ihres neuen Passworts stimmt nicht mit Ihrem neuen Passwort überein.",
					mainApp.getPrimaryStage());
		} else if (!oldPassword.getText().equals(Application.getUserPassword())) {
			AlertDialog.show(Alert.AlertType.WARNING, "", "Ihr bisheriges Passwort ist nicht korrekt.", mainApp.getPrimaryStage());
		} else if (validationMessage != null) {
			AlertDialog.show(Alert.AlertType.WARNING, "", validationMessage, mainApp.getPrimaryStage());
		} else {
			try {
				ChangePasswordTask changePasswordTask = new ChangePasswordTask(mainApp, oldPassword.getText(), newPassword.getText(), mainApp
						.getMainWindowController().getStatusLabel(), mainApp.getMainWindowController().getProgressBar(), btnChangePassword);
				// Wrapping the task in a FutureTask lets get() block the calling thread, here the
				// JavaFX thread, until the task has run, so the stored password and fields change
				// only afterwards. Anything that get throws lands in the catch, and in that case
				// the stored password is left unchanged.
				FutureTask<Void> changePasswordFutureTask = new FutureTask<Void>(changePasswordTask, null);
				Application.getProgressBarUpdatingTasks().execute(changePasswordFutureTask);
				changePasswordFutureTask.get();
				// Keeps the stored password current, so a later change in the same session checks
				// the old password against the new value.
				Application.setUserPassword(newPassword.getText());
				oldPassword.setText("");
				newPassword.setText("");
				reenteredPassword.setText("");

				// initialize GUI
				mainApp.archiveLoaded();
				AlertDialog.show(Alert.AlertType.INFORMATION, "", "Das Passwort wurde erfolgreich geändert.", mainApp.getPrimaryStage());
			} catch (Exception e) {
				ExceptionDialog.show(e, "Beim Ändern des Passworts ist folgender Fehler aufgetreten: ", mainApp.getPrimaryStage());
				log.error("Error while changing password: ", e);
			}
		}
	}
}
