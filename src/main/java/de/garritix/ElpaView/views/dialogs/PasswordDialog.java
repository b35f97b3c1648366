package de.garritix.ElpaView.views.dialogs;

import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class PasswordDialog {

    /**
     * Asks for a password and waits for the answer; must run on the JavaFX application thread.
     *
     * @return the password entered, empty when the dialog was cancelled
     */
    public static Optional<String> show(String title, String contentText, String passwordFieldCaption, Window owner){

        PasswordField passwordField = new PasswordField();
        HBox passwordBox = new HBox(10, new Label(passwordFieldCaption), passwordField);

        Dialog<String> dialog = new Dialog<>();
        dialog.setTitle(title);
        dialog.getDialogPane().setContent(new VBox(10, new Label(contentText), passwordBox));
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // Only OK returns the text. Cancel or closing the window yields null, which showAndWait
        // returns as an empty Optional. OK on an empty field gives a present empty string.
        dialog.setResultConverter(buttonType -> buttonType == ButtonType.OK ? passwordField.getText() : null);
        dialog.initOwner(owner);
        // Deferred so the focus request runs once the dialog is showing and the user can type at
        // once.
        Platform.runLater(passwordField::requestFocus);

        return dialog.showAndWait();
    }
}
