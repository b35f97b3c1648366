/*
 * Import dialog. On load, the combo box is filled with root paths of drives described as CD or
 * DVD. The user can add any folder through a directory chooser. Starting the import passes the
 * selected path, the current archive and the main window's progress bar and status label to an
 * ImportFilesTask. That task is run through Application's progress-bar executor, and the dialog
 * then closes. setMainApp must be called before startImport.
 */
package de.garritix.ElpaView.views;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.tasks.ImportFilesTask;
import de.garritix.ElpaView.views.dialogs.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ImportDialogController
{
    
    private ElpaView mainApp;
    
    @FXML
    private ComboBox<String> importFromComboBox;
    
    @FXML
    private void initialize()
    {
        this.importFromComboBox.getItems().addAll(getCDROMs());
    }
    
    @FXML
    public void openDirectoryChooser(ActionEvent event)
    {
        Node source = (Node) event.getSource();
        Stage stage = (Stage) source.getScene().getWindow();
        DirectoryChooser directoryChooser = new DirectoryChooser();
        // The chooser opens at the user's home directory.
        directoryChooser.setInitialDirectory(FileUtils.getUserDirectory());
        File importDirectory = directoryChooser.showDialog(stage);
        // A null result means the chooser was cancelled; the combo box stays unchanged.
        if (importDirectory != null)
        {
            // The chosen path is added and selected. Choosing the same folder again adds a second,
            // identical entry.
            this.importFromComboBox.getItems().add(importDirectory.getAbsolutePath());
            this.importFromComboBox.getSelectionModel().select(importDirectory.getAbsolutePath());
        }
    }
    
    /**
     * For each filesystem root other than a floppy drive, the system type description is read. A
     * root is kept when that description begins with "CD" or "DVD".
     */
    private static List<String> getCDROMs()
    {
        List<String> cdRoms = new ArrayList<>();
        try
        {
            File[] roots = File.listRoots();
            for (int i = 0; i < roots.length; i++)
            {
                File root = roots[i];
                if (!FileSystemView.getFileSystemView().isFloppyDrive(root))
                {
                    // The root path is the fallback value if reading the description throws.
                    String filedesc = root.getPath();
                    try
                    {
                        filedesc = FileSystemView.getFileSystemView().getSystemTypeDescription(root);
                    }
                    catch (RuntimeException e)
                    {
                        // Typbeschreibung nicht ermittelbar: Laufwerk trotzdem anbieten
                        cdRoms.add(root.getPath());
                    }
                    // matches must cover the whole string, so "CD.*" accepts any description
                    // starting with "CD", case-sensitively. A null description is skipped.
                    if (filedesc != null && (filedesc.matches("CD.*") || filedesc.matches("DVD.*")))
                    {
                        cdRoms.add(root.getPath());
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any other exception discards drives found so far and yields an empty list.
            cdRoms = new ArrayList<>();
        }
        return cdRoms;
    }
    
    @FXML
    public void startImport(ActionEvent event)
    {
        // isBlank also covers a null selection, when nothing has been chosen or entered.
        if (StringUtils.isBlank(this.importFromComboBox.getSelectionModel().getSelectedItem()))
        {
            AlertDialog.show(Alert.AlertType.ERROR, "", "Bitte wählen Sie ein Verzeichnis zum Importieren aus!", mainApp.getPrimaryStage());
            return;
        }
        
        ImportFilesTask importFilesTask = new ImportFilesTask(mainApp.getMainWindowController().getProgressBar(), mainApp.getMainWindowController().getStatusLabel(), this.importFromComboBox.getSelectionModel().getSelectedItem(), mainApp.getArchive(), mainApp);
        // The task is passed to execute, and the dialog closes as soon as execute returns.
        Application.getProgressBarUpdatingTasks().execute(importFilesTask);
        
        // cancel is reused to close this dialog's window through the event source.
        cancel(event);
    }
    
    @FXML
    public void cancel(ActionEvent event)
    {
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
    
}
