/*
 * JavaFX controller for the dialog that sets the first password. On OK it validates the password,
 * checks that the confirmation matches, stores the password and creates a new archive under the
 * user's home directory. It then hands the archive to the main app, closes the dialog and triggers
 * archive-loaded handling and the update check. setMainApp must be called before OK, since every
 * path uses mainApp.
 */
package de.garritix.ElpaView.views;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.utils.PasswordValidator;
import de.garritix.ElpaView.views.dialogs.AlertDialog;
import de.garritix.ElpaView.views.dialogs.ExceptionDialog;
import de.garritix.elpaArchivTools.model.Archive;

import java.io.IOException;
import java.nio.file.Paths;
import java.sql.SQLException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

public class CreatePasswordDialogController
{
    private ElpaView mainApp;
    
    @FXML
    private PasswordField passwordField;
    @FXML
    private PasswordField passwordConfirmField;
    
    @FXML
    Button okButton;
    
    @FXML
    private void initialize()
    {
        // On Linux the confirm field's action handler is cleared, so pressing Enter there runs no
        // handler.
        if (SystemUtils.IS_OS_LINUX)
        {
            this.passwordConfirmField.setOnAction(null);
        }
    }
    
    @FXML
    private void okButtonClicked(ActionEvent event)
    {
        // A non-null message means validation failed; returning early leaves the dialog open for
        // another try.
        String validationMessage = PasswordValidator.validate(this.passwordField.getText());
        if (validationMessage != null)
        {
            AlertDialog.show(Alert.AlertType.WARNING, "", validationMessage, mainApp.getPrimaryStage());
            return;
        }
        if (!this.passwordField.getText().equals(this.passwordConfirmField.getText()))
        {
            AlertDialog.show(Alert.AlertType.WARNING, "", "Die Passwörter stimmen nicht überein!", mainApp.getPrimaryStage());
            return;
        }
        // The password is stored before archive creation, so it stays set even if creation below
        // throws.
        Application.setUserPassword(passwordField.getText());
        
        try
        {
            // For example, a home directory of /home/u gives /home/u/elpaViewData.
            String defaultArchivePath = Paths.get(FileUtils.getUserDirectoryPath()).resolve("elpaViewData").toString();
            Archive archive = Archive.createNewArchive(defaultArchivePath, passwordField.getText());
            
            // The default path is saved only after the archive was created successfully.
            Application.setDefaultArchivePath(defaultArchivePath);
            mainApp.setArchive(archive);
            
            Node source = (Node) event.getSource();
            Stage stage = (Stage) source.getScene().getWindow();
            // The dialog is closed before archiveLoaded and startUpdateCheck run.
            stage.close();
            mainApp.archiveLoaded();
            mainApp.startUpdateCheck();
        }
        catch (IOException | SQLException e)
        {
            // On failure the dialog stays open and an exception dialog is shown over the primary
            // stage.
            ExceptionDialog.show(e, "Fehler beim Laden des Archivs", mainApp.getPrimaryStage());
        }
    }
    
    public ElpaView getMainApp()
    {
        return mainApp;
    }
    
    public void setMainApp(ElpaView mainApp)
    {
        this.mainApp = mainApp;
    }
    
}
