/*
 * Builds and shows a modal alert without a header, blocking the caller until the user closes it.
 */
package de.garritix.ElpaView.views.dialogs;

import javafx.scene.control.Alert;
import javafx.stage.Window;

public class AlertDialog {

    public static void show(Alert.AlertType alertType, String title, String contentText, Window owner){

        Alert alert = new Alert(alertType);
        alert.setTitle(title);
        alert.setContentText(contentText);
        alert.initOwner(owner);
        // Null removes the header area.
        alert.setHeaderText(null);

        alert.showAndWait();

    }
}
