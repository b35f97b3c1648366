/*
 * Recovers a forgotten user password. Each stored recovery entry is decrypted using the entered
 * access password, and the first result that opens the default archive is taken as the user
 * password. On success it stores the password, sets the archive, closes both this dialog and the
 * login dialog, notifies the main app, shows the recovered password and starts the update check.
 * setMainApp and setLoginDialog must both be called before OK.
 */
package de.garritix.ElpaView.views;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.views.dialogs.AlertDialog;
import de.garritix.elpaArchivTools.crypto.StringCryptoUtils;
import de.garritix.elpaArchivTools.model.Archive;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.stage.Stage;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.SystemUtils;

public class ForgotPasswordController
{
    private ElpaView mainApp;
    
    @FXML
    Button abortPWRecovery;
    @FXML
    Button okPWRecovery;
    @FXML
    PasswordField passwordField;
    @FXML
    Label messageLabel;
    
    /**
     * The login dialog's stage, closed together with this dialog when recovery succeeds.
     */
    private Stage loginDialogStage;
    
    @FXML
    private void initialize()
    {
        // On Linux the field's action handler is cleared, so pressing Enter runs no handler.
        if (SystemUtils.IS_OS_LINUX)
        {
            passwordField.setOnAction(null);
        }
    }
    
    @FXML
    public void okClicked(ActionEvent event)
    {
        // This flag separates "no entry worked" from "there were no entries", which get different
        // error messages below.
        boolean passwordRecovered = false;
        List<String> passwordRecoveryList = Application.getPasswordRecoveryList();
        for (String passwordRecovery : passwordRecoveryList)
        {
            Archive archive = null;
            try
            {
                // The entered text is the decryption key for this entry. Any failure here or below
                // falls to the catches, and the loop moves on to the next entry.
                String userPassword = StringCryptoUtils.decrypt(this.passwordField.getText(), passwordRecovery);
                
                // Opening the archive with the decrypted value confirms it is the right password.
                // Nothing below runs unless it succeeds.
                archive = Archive.openArchive(Application.getDefaultArchivePath(), userPassword);
                Application.setUserPassword(userPassword);
                this.getMainApp().setArchive(archive);
                
                Node source = (Node) event.getSource();
                Stage stage = (Stage) source.getScene().getWindow();
                stage.close();
                // loginDialogStage must have been set through setLoginDialog, or this call throws.
                this.loginDialogStage.close();
                getMainApp().archiveLoaded();
                AlertDialog.show(Alert.AlertType.INFORMATION, "Passwort vergessen", "Ihr Passwort lautet: " + userPassword, getMainApp().getPrimaryStage());
                getMainApp().startUpdateCheck();
                passwordRecovered = true;
                // Stops at the first entry that opens the archive, so later entries are never
                // tried.
                break;
            }
            catch (IOException e)
            {
                // Each caught exception only prints a stack trace; the user sees nothing until the
                // loop ends.
                e.printStackTrace();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            catch (InvalidKeyException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (InvalidKeySpecException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchPaddingException e)
            {
                e.printStackTrace();
            }
            catch (IllegalBlockSizeException e)
            {
                e.printStackTrace();
            }
            catch (BadPaddingException e)
            {
                e.printStackTrace();
            }
        }
        // An empty list is reported first. Otherwise, if no entry succeeded, the user is asked to
        // check the access password. For example, two entries that both fail give the second
        // message.
        if (passwordRecoveryList.isEmpty())
        {
            AlertDialog.show(Alert.AlertType.ERROR, "Passwort konnte nicht wiederhergestellt werden", "Das Passwort konnte nicht wiederhergestellt werden, da noch keine Daten ins Archiv importiert wurden!", getMainApp().getPrimaryStage());
        }
        else if (!passwordRecovered)
        {
            AlertDialog.show(Alert.AlertType.ERROR, "Passwort konnte nicht wiederhergestellt werden", "Das Passwort konnte nicht wiederhergestellt werden. Bitte überprüfen Sie das Zugangskennwort.", getMainApp().getPrimaryStage());
        }
    }
    
    @FXML
    public void abortButtonClicked(ActionEvent event)
    {
        // Abort closes only this dialog; the login dialog stays open.
        Node source = (Node) event.getSource();
        Stage stage = (Stage) source.getScene().getWindow();
        stage.close();
    }
    
    public ElpaView getMainApp()
    {
        return mainApp;
    }
    
    public void setMainApp(ElpaView mainApp)
    {
        this.mainApp = mainApp;
    }
    
    public void setLoginDialog(Stage loginDialogStage)
    {
        this.loginDialogStage = loginDialogStage;
    }
    
}
