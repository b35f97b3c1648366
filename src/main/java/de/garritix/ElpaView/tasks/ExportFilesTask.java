package de.garritix.ElpaView.tasks;

import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowExceptionDialogThread;
import de.garritix.elpaArchivTools.model.Account;
import de.garritix.elpaArchivTools.model.Archive;
import de.garritix.elpaArchivTools.model.Document;
import de.garritix.elpaArchivTools.model.TreeDisplayable;
import de.garritix.elpaArchivTools.model.TreeRootNode;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TreeItem;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schreibt die entschlüsselten Dokumente eines Teilbaums in ein Verzeichnis,
 * mit einem Verzeichnis für jeden Mitarbeiter und Ordner.
 *
 */
public class ExportFilesTask extends AbstractProgressBarTask<Void> {

	private static Logger log = LoggerFactory.getLogger(ExportFilesTask.class);

	private Archive archive;
	private File exportPath;
	private TreeItem<TreeDisplayable> treeItem;
	private Account account;

	/**
	 * @param archive     das geöffnete Archiv
	 * @param exportPath  das Zielverzeichnis
	 * @param treeItem    der zu exportierende Teilbaum; die Wurzel exportiert alle Mitarbeiter
	 * @param account     der Zugang, dessen Schlüssel die Dokumente entschlüsselt
	 * @param progressBar eine Progressbar, deren Bindings gesetzt werden
	 * @param statusLabel ein Label, das an die Progressbar gebunden wird
	 */
	public ExportFilesTask(Archive archive, File exportPath, TreeItem<TreeDisplayable> treeItem, Account account,
			ProgressBar progressBar, Label statusLabel) {
		this.archive = archive;
		this.exportPath = exportPath;
		this.treeItem = treeItem;
		this.account = account;
		this.progressBar = progressBar;
		this.statusLabel = statusLabel;
	}

	@Override
	protected Void call() throws Exception {
		initBindings();

		// Insertion order keeps the tree's order, so documents are written and reported from top
		// to bottom.
		Map<Document, File> documents = new LinkedHashMap<>();
		// A null item leaves the map empty: nothing is written and the status bar is reset at
		// once.
		if (treeItem != null) {
			collectDocuments(treeItem, exportPath, documents);
		}
		try {
			int progress = 0;
			for (Map.Entry<Document, File> document : documents.entrySet()) {
				updateMessage("Exportiere " + document.getKey().getName());
				FileUtils.writeByteArrayToFile(document.getValue(), archive.getDocumentFileUnencrypted(document.getKey(), account));
				// Progress counts documents; after the third of 8 the bar shows 3/8.
				updateProgress(++progress, documents.size());
			}
		} catch (Exception e) {
			log.error("Error while exporting: ", e);
			new ShowExceptionDialogThread(e, "Beim Exportieren ist ein Fehler aufgetreten: ", Application.getPrimaryStage())
					.executeAsFutureTask();
		}
		resetStatusBarAndLabel();
		return null;
	}

	/**
	 * Sammelt die Dokumente des Teilbaums mit ihrer Zieldatei; Mitarbeiter und Ordner
	 * werden zu Verzeichnissen, die Wurzel zum Zielverzeichnis selbst.
	 */
	private void collectDocuments(TreeItem<TreeDisplayable> item, File directory, Map<Document, File> documents) {
		TreeDisplayable value = item.getValue();
		if (value instanceof Document) {
			// A document becomes a file named by its toString, inside the directory built from its
			// ancestors.
			documents.put((Document) value, new File(directory, value.toString()));
			return;
		}
		// The root, or an item without a value, adds no directory level. Exporting the whole tree
		// therefore writes Mitarbeiter/Ordner/... directly under exportPath. Exporting a folder
		// keeps the folder as the top directory, e.g. Lohnabrechnungen/2024/Januar.pdf.
		File itemDirectory = value == null || value instanceof TreeRootNode ? directory : new File(directory, value.toString());
		for (TreeItem<TreeDisplayable> child : item.getChildren()) {
			collectDocuments(child, itemDirectory, documents);
		}
	}
}
