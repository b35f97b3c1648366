/*
 * Handles the login dialog. On OK it stores the typed password in Application, opens the archive
 * at the default path with it, and hands the archive to the main app. It then closes the dialog
 * and calls archiveLoaded and startUpdateCheck, in that order. On failure it clears the field and
 * shows an exception dialog. The close button exits the JavaFX platform, and the forgot-password
 * link opens a modal dialog that is given this dialog's stage.
 */
package de.garritix.ElpaView.views;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.config.Fxml;
import de.garritix.ElpaView.config.Graphics;
import de.garritix.ElpaView.views.dialogs.ExceptionDialog;
import de.garritix.elpaArchivTools.model.Archive;

import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordDialogController {
	private static Logger log = LoggerFactory.getLogger(PasswordDialogController.class);
	private ElpaView mainApp;
	@FXML
	Button okButton;
	@FXML
	PasswordField passwordField;
	private ForgotPasswordController forgotPasswordController;

	@FXML
	private void initialize() {
		// On Linux, pressing Enter in the password field triggers no action.
		if (SystemUtils.IS_OS_LINUX) {
			passwordField.setOnAction(null);
		}
	}

	@FXML
	public void okButtonClicked(ActionEvent event) {
		// The password is stored before the open attempt, so a wrong entry stays stored until the
		// next attempt replaces it.
		Application.setUserPassword(passwordField.getText());
		try {
			Archive archive = Archive.openArchive(Application.getDefaultArchivePath(), passwordField.getText());
			log.debug("archive loaded");
			mainApp.setArchive(archive);
			// get a handle to the stage
			Node source = (Node) event.getSource();
			Stage stage = (Stage) source.getScene().getWindow();
			// The login window is closed before the main window is set up through archiveLoaded.
			stage.close();
			log.debug("stage closed");
			mainApp.archiveLoaded();
			log.debug("archive loaded reported");
			mainApp.startUpdateCheck();
			log.debug("update check started");
		} catch (Exception e) {
			// Any failure while opening the archive or setting up afterwards clears the field for
			// a new attempt.
			passwordField.clear();
			ExceptionDialog.show(e, "Das Archiv konnte nicht geöffnet werden! Falsches Passwort?", mainApp.getPrimaryStage());
		}
	}

	@FXML
	public void closeButtonClicked(ActionEvent event) {
		Platform.exit();
	}

	public ElpaView getMainApp() {
		return mainApp;
	}

	public void setMainApp(ElpaView mainApp) {
		this.mainApp = mainApp;
	}

	@FXML
	public void forgotPasswordClicked(ActionEvent event) {
		// The login stage is passed to the forgot-password controller so that dialog can work with
		// the login window.
		Node source = (Node) event.getSource();
		Stage loginDialogStage = (Stage) source.getScene().getWindow();

		Stage stage = new Stage();
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource(Fxml.FORGOT_PASSWORD_DIALOG));

			Parent root = loader.load();

			forgotPasswordController = loader.<ForgotPasswordController> getController();
			forgotPasswordController.setMainApp(mainApp);
			forgotPasswordController.setLoginDialog(loginDialogStage);
			stage.setScene(new Scene(root));
			stage.setTitle("Passwort vergessen");
			stage.initModality(Modality.WINDOW_MODAL);
			stage.setResizable(false);
			// Set owner stage
			stage.initOwner(mainApp.getPrimaryStage().getScene().getWindow());
			stage.getIcons().add(new Image(Graphics.ICON_APP));
			stage.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
