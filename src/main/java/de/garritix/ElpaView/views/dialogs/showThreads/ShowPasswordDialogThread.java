/*
 * Shows the password dialog when run executes and keeps its Optional result for the caller to read
 * afterwards through getResult.
 */
package de.garritix.ElpaView.views.dialogs.showThreads;

import de.garritix.ElpaView.views.dialogs.PasswordDialog;

import java.util.Optional;

import javafx.stage.Window;

public class ShowPasswordDialogThread extends AbstractDialogThread {

    private Optional<String> result;
    private String contentText;
    private String title;
    private String passwordFieldCaption;
    private Window owner;

    public ShowPasswordDialogThread(String title, String contentText, String passwordFieldCaption, Window owner) {
        this.title = title;
        this.contentText =  contentText;
        this.passwordFieldCaption = passwordFieldCaption;
        this.owner = owner;
    }


    @Override
    public void run() {
        result = PasswordDialog.show(title, contentText, passwordFieldCaption, owner);
    }


    /**
     * Null until run has finished. Wait on the task from executeAsFutureTask before reading; its
     * get also makes the value written on the JavaFX thread visible here.
     */
    public Optional<String> getResult() {
        return result;
    }
}
