/*
 * Carries an alert's type, title, text and owner until run shows it through AlertDialog. The
 * inherited executeAsFutureTask queues run on the JavaFX application thread, where the dialog has
 * to be created.
 */
package de.garritix.ElpaView.views.dialogs.showThreads;

import de.garritix.ElpaView.views.dialogs.AlertDialog;

import javafx.scene.control.Alert;
import javafx.stage.Window;

public class ShowAlertDialogThread extends AbstractDialogThread {

    private String content;
    private String title;
    private Alert.AlertType alertType;
    private Window owner;

    public ShowAlertDialogThread(String title, String content, Alert.AlertType alertType, Window owner) {
        this.title = title;
        this.content =  content;
        this.alertType = alertType;
        this.owner = owner;
    }


    @Override
    public void run() {
        AlertDialog.show(alertType, title, content, owner);
    }
}
