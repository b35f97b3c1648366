/*
 * Announces an available update in a two-button information alert and keeps which button was
 * chosen. run has to execute on the JavaFX thread, for example through executeAsFutureTask, and
 * getResult returns null before run ends.
 */
package de.garritix.ElpaView.views.dialogs.showThreads;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

public class ShowUpdateAvailableDialogThread extends AbstractDialogThread {

    private Optional<ButtonType> result;
    private String updateVersion;
    private String updateInfo;
    private Window owner;

    public ShowUpdateAvailableDialogThread(String updateVersion, String updateInfo, Window owner) {
        this.updateVersion = updateVersion;
        this.updateInfo =  updateInfo;
        this.owner = owner;
    }

    @Override
    public void run() {

        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Neue ELPAview Version verfügbar");
        alert.setHeaderText("ELPAview " + updateVersion + " steht jetzt zur Verfügung!");
        alert.setContentText(updateInfo);
        alert.initOwner(owner);

        // Both buttons are created anew on each run, so callers cannot compare the result by
        // identity. They should check its ButtonData instead, where YES means download.
        ButtonType buttonTypeDownload = new ButtonType("Neue Version jetzt herunterladen", ButtonBar.ButtonData.YES);
        ButtonType buttonTypeCancel = new ButtonType("Jetzt nicht aktualisieren", ButtonBar.ButtonData.CANCEL_CLOSE);

        // Replaces the default OK button, so only these two choices are offered.
        alert.getButtonTypes().setAll(buttonTypeDownload, buttonTypeCancel);

        result = alert.showAndWait();
    }




    public Optional<ButtonType> getResult() {
        return result;
    }
}
