package de.garritix.ElpaView.tasks;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowExceptionDialogThread;

import java.io.File;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verschiebt das Archiv in ein leeres Verzeichnis und öffnet es dort wieder.
 *
 */
public class MoveArchiveTask extends AbstractProgressBarTask<Void> {

	private static Logger log = LoggerFactory.getLogger(MoveArchiveTask.class);

	private ElpaView mainApp;
	private File currentArchivePath;
	private File newArchivePath;
	private Button moveButton;

	/**
	 * @param mainApp            die mainApp
	 * @param currentArchivePath das Verzeichnis des Archivs
	 * @param newArchivePath     das leere Zielverzeichnis
	 * @param statusLabel        ein Label, das an die Progressbar gebunden wird
	 * @param progressBar        eine Progressbar, deren Bindings gesetzt werden
	 * @param moveButton         der Button, der während des Verschiebens gesperrt ist
	 */
	public MoveArchiveTask(ElpaView mainApp, File currentArchivePath, File newArchivePath, Label statusLabel,
			ProgressBar progressBar, Button moveButton) {
		this.mainApp = mainApp;
		this.currentArchivePath = currentArchivePath;
		this.newArchivePath = newArchivePath;
		this.statusLabel = statusLabel;
		this.progressBar = progressBar;
		this.moveButton = moveButton;
	}

	@Override
	protected Void call() throws Exception {
		initBindings();
		Platform.runLater(() -> moveButton.setDisable(true));
		updateMessage("Verschiebe Archiv nach " + newArchivePath);

		try {
			// Closed before its files are moved. It is reopened from the stored path at the end.
			mainApp.getArchive().close();
			File[] files = currentArchivePath.listFiles();
			for (int i = 0; i < files.length; i++) {
				// With createDestDir false the target must already exist. Each top-level entry is
				// moved whole, directories included.
				FileUtils.moveToDirectory(files[i], newArchivePath, false);
				updateProgress(i + 1, files.length);
			}
			// The new path is stored only after every entry has moved. After a failure the old
			// path stays, even if some entries already left it.
			Application.setDefaultArchivePath(newArchivePath.getAbsolutePath());
		} catch (Exception e) {
			log.error("Error while moving archive: ", e);
			new ShowExceptionDialogThread(e, "Beim Verschieben des Archivs ist ein Fehler aufgetreten: ",
					Application.getPrimaryStage()).executeAsFutureTask();
		}
		// Das Archiv wird aus dem gespeicherten Pfad neu geöffnet, auch nach einem Fehler.
		Platform.runLater(() -> {
			mainApp.openArchive();
			moveButton.setDisable(false);
		});
		resetStatusBarAndLabel();
		return null;
	}
}
