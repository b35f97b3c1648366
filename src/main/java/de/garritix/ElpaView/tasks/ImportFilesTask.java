/*
 * Imports a delivery folder into the archive on a background thread and reports through the status
 * bar bindings of the base class. call first lists the account folders and their documents, so the
 * progress total is known before anything is written. It then imports account by account, asking
 * on the FX thread for a Zugangskennwort when an account is not yet in the archive, and skipping
 * that account when the dialog gives no result. After the imports it updates the password recovery
 * list and hands archiveLoaded to the FX thread. An exception ends the import and opens an error
 * dialog that is not waited for.
 */
package de.garritix.ElpaView.tasks;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowExceptionDialogThread;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowPasswordDialogThread;
import de.garritix.elpaArchivTools.model.Account;
import de.garritix.elpaArchivTools.model.Archive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Importiert eine Lieferung in das Archiv: jedes Unterverzeichnis ist ein Zugang,
 * darin liegen Mitarbeiter/Ordner[/Unterordner...]/Datei.
 *
 */
public class ImportFilesTask extends AbstractProgressBarTask<Void> {

	private static Logger log = LoggerFactory.getLogger(ImportFilesTask.class);

	/**
	 * Path of the delivery; each direct subfolder is named after a Zugangsnr.
	 */
	private String importPath;
	private Archive archive;
	private ElpaView mainApp;

	/**
	 * @param progressBar eine Progressbar, deren Bindings gesetzt werden
	 * @param statusLabel ein Label, das an die Progressbar gebunden wird
	 * @param importPath  das Verzeichnis der Lieferung
	 * @param archive     das geöffnete Archiv
	 * @param mainApp     die mainApp
	 */
	public ImportFilesTask(ProgressBar progressBar, Label statusLabel, String importPath, Archive archive, ElpaView mainApp) {
		this.progressBar = progressBar;
		this.statusLabel = statusLabel;
		this.importPath = importPath;
		this.archive = archive;
		this.mainApp = mainApp;
	}

	@Override
	protected Void call() throws Exception {
		initBindings();
		updateMessage("Importiere " + importPath);

		try {
			// Only subfolders are listed, so files lying directly in the delivery folder are
			// ignored. listFiles gives null when the path is not a readable directory.
			File[] accountFolders = new File(importPath).listFiles(File::isDirectory);
			if (accountFolders == null) {
				throw new IOException("Das Verzeichnis " + importPath + " kann nicht gelesen werden.");
			}
			// The folders are sorted by path, so the accounts are imported and asked for in name
			// order, e.g. 1001, 3003, 4004.
			Arrays.sort(accountFolders);
			Map<File, List<Path>> documentsOfAccounts = new LinkedHashMap<>();
			// The total is counted before any import so the progress fraction stays fixed, e.g.
			// three documents give steps of 1/3.
			int total = 0;
			for (File accountFolder : accountFolders) {
				documentsOfAccounts.put(accountFolder, listDocuments(accountFolder.toPath()));
				total += documentsOfAccounts.get(accountFolder).size();
			}

			int progress = 0;
			for (Map.Entry<File, List<Path>> documentsOfAccount : documentsOfAccounts.entrySet()) {
				String zugangsnr = documentsOfAccount.getKey().getName();
				Account account = archive.getAccount(zugangsnr);
				if (account == null) {
					// Ein neuer Zugang: das Zugangskennwort wird auf dem FX-Thread erfragt
					ShowPasswordDialogThread passwordDialogThread = new ShowPasswordDialogThread("Zugangskennwort",
							"Der Zugang " + zugangsnr + " ist neu im Archiv.", "Zugangskennwort:", Application.getPrimaryStage());
					// get blocks this worker until the dialog on the FX thread has been answered,
					// so getResult is read only after it is set.
					passwordDialogThread.executeAsFutureTask().get();
					if (!passwordDialogThread.getResult().isPresent()) {
						log.info("import of account " + zugangsnr + " skipped");
						// The skipped documents still advance the counter, so later accounts
						// continue from the right step; no progress update is sent for them.
						progress += documentsOfAccount.getValue().size();
						continue;
					}
					account = archive.addAccount(zugangsnr, passwordDialogThread.getResult().get());
				}
				for (Path document : documentsOfAccount.getValue()) {
					updateMessage("Importiere " + zugangsnr + ": " + document.getFileName());
					// Relative to the account folder, e.g. "Neu, Nina/Personalien/Vertrag.pdf",
					// the same form the tests' prepareArchive passes to importDocument.
					Path relativePath = documentsOfAccount.getKey().toPath().relativize(document);
					archive.importDocument(account, relativePath.toString(), Files.readAllBytes(document));
					updateProgress(++progress, total);
				}
			}

			mainApp.updatePasswordRecoveryList();
			// archiveLoaded runs on the FX thread, where the window's controls may be changed.
			Platform.runLater(mainApp::archiveLoaded);
		} catch (Exception e) {
			log.error("Error while importing: ", e);
			new ShowExceptionDialogThread(e, "Beim Importieren ist ein Fehler aufgetreten: ", Application.getPrimaryStage())
					.executeAsFutureTask();
		}
		// Runs after success and after a handled failure alike.
		resetStatusBarAndLabel();
		return null;
	}

	/**
	 * Die Dateien eines Zugangs, die in einem Ordner eines Mitarbeiters liegen.
	 */
	private static List<Path> listDocuments(Path accountFolder) throws IOException {
		// The stream from Files.walk holds open directory handles, so it is closed by
		// try-with-resources.
		try (Stream<Path> files = Files.walk(accountFolder)) {
			// At least three names below the account folder (Mitarbeiter/Ordner/Datei): "Neu,
			// Nina/Personalien/Vertrag.pdf" is kept, "Neu, Nina/x.txt" is dropped.
			return files.filter(Files::isRegularFile).filter(file -> accountFolder.relativize(file).getNameCount() >= 3)
					.sorted().collect(Collectors.toList());
		}
	}
}
