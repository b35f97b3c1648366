/*
 * Asks for a line of text in a dialog built on the JavaFX thread in run, and stores the answer for
 * getResult.
 */
package de.garritix.ElpaView.views.dialogs.showThreads;

import java.util.Optional;

import javafx.scene.control.TextInputDialog;

public class ShowTextDialogThread extends AbstractDialogThread {

    private Optional<String> result;
    private TextInputDialog dialog;
    private String content;
    private String title;

    public ShowTextDialogThread(String title, String content) {
        this.title = title;
        this.content =  content;
    }


    @Override
    public void run() {
        dialog = new TextInputDialog("");
        dialog.setTitle(title);
        dialog.setContentText(content);

        // Blocks until the dialog closes. The Optional holds the entered text on OK and is empty
        // on cancel.
        result = dialog.showAndWait();
    }


    public Optional<String> getResult() {
        return result;
    }
}
