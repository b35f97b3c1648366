package de.garritix.ElpaView.views.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.scene.control.Alert;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

public class ExceptionDialog {

    /**
     * Shows an error alert with the message and the exception's stack trace and waits until the
     * user closes it; must run on the JavaFX application thread.
     */
    public static void show(Exception e, String message, Window owner){

        StringWriter stackTrace = new StringWriter();
        // The full stack trace goes into an expandable area. The header shows the caller's message
        // and the content shows the exception's own message.
        e.printStackTrace(new PrintWriter(stackTrace));
        TextArea textArea = new TextArea(stackTrace.toString());
        textArea.setEditable(false);

        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Fehler");
        alert.setHeaderText(message);
        alert.setContentText(e.getLocalizedMessage());
        alert.getDialogPane().setExpandableContent(textArea);
        alert.initOwner(owner);

        alert.showAndWait();
    }

    /**
     * Uses a generic header for callers that have no message of their own.
     */
    public static void show(Exception e, Window owner){
        show(e, "Es ist ein Fehler aufgetreten:", owner);
    }
}
