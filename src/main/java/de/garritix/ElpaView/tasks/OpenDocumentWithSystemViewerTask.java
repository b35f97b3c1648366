package de.garritix.ElpaView.tasks;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowAlertDialogThread;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowExceptionDialogThread;
import de.garritix.elpaArchivTools.crypto.CryptoException;
import de.garritix.elpaArchivTools.exceptions.WrongChecksumException;
import de.garritix.elpaArchivTools.model.Document;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Öffnet ein Dokument in einem temporären Verzeichnis und öffnet es dann mit
 * dem Programm, das dafür vom Betriebssystem vorgesehen ist.
 *
 */
public class OpenDocumentWithSystemViewerTask extends AbstractProgressBarTask<Void> {

	private static Logger log = LoggerFactory.getLogger(OpenDocumentWithSystemViewerTask.class);

	private Document document;
	private ElpaView mainApp;
	private Path tempDir;
	private File file;

	/**
	 * Die Thread wird genau für einen Dokument erstellt
	 * 
	 * @param document    das zu öffnende Dokument
	 * @param mainApp     die mainApp
	 * @param tempDir     der Pfad für die Ablage temporärer Dateien
	 * @param progressBar eine Progressbar, deren Bindings gesetzt werden
	 * @param statusLabel ein Label, das an die Progressbar gebunden wird
	 */
	public OpenDocumentWithSystemViewerTask(Document document, ElpaView mainApp, Path tempDir, ProgressBar progressBar,
			Label statusLabel) {
		this.document = document;
		this.mainApp = mainApp;
		this.tempDir = tempDir;
		this.progressBar = progressBar;
		this.statusLabel = statusLabel;
	}

	/**
	 * Die Thread wird genau für einen Dokument erstellt
	 * 
	 * @param file        das zu öffnende Dokument
	 * @param mainApp     die mainApp
	 * @param tempDir     der Pfad für die Ablage temporärer Dateien
	 * @param progressBar eine Progressbar, deren Bindings gesetzt werden
	 * @param statusLabel ein Label, das an die Progressbar gebunden wird
	 */
	public OpenDocumentWithSystemViewerTask(File file, ElpaView mainApp, Path tempDir, ProgressBar progressBar,
			Label statusLabel) {
		this.file = file;
		this.mainApp = mainApp;
		this.tempDir = tempDir;
		this.progressBar = progressBar;
		this.statusLabel = statusLabel;
	}

	@Override
	protected Void call() throws Exception {
		initBindings();

		if (document != null) {
			updateMessage("Öffne Dokument " + document.getName());
		} else {
			updateMessage("Öffne Datei " + file.getName());
		}

		try {
			if (document != null) {

				// Dokument in Byte[] laden
				byte[] documentUnencrypted = mainApp.getArchive().getDocumentFileUnencrypted(document,
						Application.getActiveAccount());

				// The temp file keeps the document's extension so the operating system can choose
				// the matching viewer; a null prefix lets Files pick the name.
				File tempFile = Files.createTempFile(tempDir, null, "." + document.getExtension()).toFile();
				// The decrypted content is removed only when the JVM exits normally, because the
				// external viewer may still be reading it after this task finishes.
				tempFile.deleteOnExit();

				// byte Array in temporäre Datei schreiben
				FileUtils.writeByteArrayToFile(tempFile, documentUnencrypted);

				// Die temporäre Datei öffnen
				Desktop.getDesktop().open(tempFile);
			} else {
				Desktop.getDesktop().open(file);
			}

		} catch (IOException e) {
			log.error("error while opening document: ", e);
			// Der Alert muss auf dem FX-Thread angezeigt werden
			new ShowAlertDialogThread("Dokument konnte nicht geöffnet werden",
					"Das Dokument konnte leider nicht geöffnet werden. stellen "
							+ "Sie sicher, dass auf Ihrem Computer ein Programm zum Anzeigen dieses Dateityps installiert ist.",
					Alert.AlertType.ERROR, mainApp.getPrimaryStage()).executeAsFutureTask();

		} catch (CryptoException | WrongChecksumException e) {
			log.error("error while opening document: ", e);
			new ShowExceptionDialogThread(e, "Das Dokument konnte nicht geöffnet werden: ", mainApp.getPrimaryStage())
					.executeAsFutureTask();
		}
		// This runs after every handled failure too, so the progress bar never stays bound to this
		// task.
		resetStatusBarAndLabel();
		return null;
	}

}
