package de.garritix.ElpaView.tasks;

import de.garritix.ElpaView.config.Graphics;
import de.garritix.ElpaView.utils.RootFolderComparator;
import de.garritix.elpaArchivTools.model.Document;
import de.garritix.elpaArchivTools.model.Employee;
import de.garritix.elpaArchivTools.model.Folder;
import de.garritix.elpaArchivTools.model.TreeDisplayable;
import de.garritix.elpaArchivTools.model.TreeRootNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Füllt einen Baum mit den übergebenen Mitarbeitern/Ordner/Dokumenten
 * Threaded, damit die GUI reagieren bleibt
 *
 */
public class PopulateTreeTask extends AbstractProgressBarTask<Void> {

	private static Logger log = LoggerFactory.getLogger(PopulateTreeTask.class);

	private TreeView<TreeDisplayable> treeView;
	private Collection<Employee> employees;

	/**
	 * Füllt einen Baum mit den übergebenen Mitarbeitern/Ordner/Dokumenten Threaded,
	 * damit die GUI reagieren bleibt
	 * 
	 * @param treeView    ein treeview
	 * @param employees   eine collection von Elementen der Klasse Employee
	 * @param progressBar eine Progressbar, deren Bindings gesetzt werden
	 * @param statusLabel ein Label, das an die Progressbar gebunden wird
	 */
	public PopulateTreeTask(TreeView<TreeDisplayable> treeView, Collection<Employee> employees, ProgressBar progressBar,
			Label statusLabel) {
		this.treeView = treeView;
		this.employees = employees;
		this.progressBar = progressBar;
		this.statusLabel = statusLabel;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Void call() throws Exception {
		initBindings();

		// zuerst alles für das Befüllen des Trees erledigen plus UI Updaten und erst
		// dann den Tree dynamisch erstellen, um Performance zu sparen.
		TreeItem<TreeDisplayable> root = new TreeItem<TreeDisplayable>();

		try {
			int progress = 0;
			updateProgress(progress, employees.size());

			// The visible root is cleared on the FX thread before the final runLater adds the new
			// items, so the old tree disappears at once while the new one is built off-screen.
			Platform.runLater(() -> treeView.getRoot().getChildren().clear());
			for (Employee employee : employees) {
				// On cancel, everything collected so far is dropped, so the final runLater adds
				// nothing and the tree stays empty.
				if (isCancelled()) {
					root.getChildren().clear();
					break;
				}
				updateMessage("Lade Mitarbeiter " + employee.getName());
				TreeItem<TreeDisplayable> treeItemEmployee = new TreeItem<TreeDisplayable>(employee);

				treeItemEmployee.setGraphic(new ImageView(Graphics.ICON_FOLDER_CLOSED));
				// The root folders are copied into a new list so that sorting never reorders the
				// employee's own collection.
				List<Folder> rootFolderList = new ArrayList<Folder>(employee.getRootFolder());
				Collections.sort(rootFolderList, new RootFolderComparator());
				for (Folder rootFolder : rootFolderList) {
					populateFolder(treeItemEmployee, rootFolder);
				}

				root.getChildren().add(treeItemEmployee);
				progress++;

				// Progress counts finished employees; for 4 employees, after the second it reports
				// 2 of 4.
				updateProgress(progress, employees.size());
			}

			// Mitarbeiter sortieren:
			root.getChildren().sort((t, u) -> ((Employee) t.getValue()).getName().compareTo(((Employee) u.getValue()).getName()));
		} catch (Exception e) {
			log.error("Error in populateTreeTask: ", e);
		}
		// The tree may only be changed on the FX thread, so the collected items are attached in a
		// single runLater.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				treeView.getRoot().setValue(new TreeRootNode());
				treeView.getRoot().setGraphic(new ImageView(Graphics.ICON_FOLDER_OPEN));
				treeView.getRoot().getChildren().addAll(root.getChildren());
			}
		});

		resetStatusBarAndLabel();
		return null;
	}

	/**
	 * Erstellt ein TreeItem für den übergebenen Ordner und rekursiv für eventuelle
	 * Unterordner und deren Dokumente.
	 * 
	 * @param treeItemParentFolder
	 * @param folder
	 */
	private void populateFolder(TreeItem<TreeDisplayable> treeItemParentFolder, Folder folder) {
		TreeItem<TreeDisplayable> treeItemFolder = new TreeItem<TreeDisplayable>(folder);
		treeItemFolder.setGraphic(new ImageView(Graphics.ICON_FOLDER_CLOSED));
		treeItemParentFolder.getChildren().add(treeItemFolder);

		for (Document document : folder.getDocuments()) {
			TreeItem<TreeDisplayable> treeItemDocument = new TreeItem<TreeDisplayable>(document);
			treeItemDocument.setGraphic(getDocumentIcon(document));
			treeItemFolder.getChildren().add(treeItemDocument);
		}

		for (Folder subFolder : folder.getChildFolder()) {
			populateFolder(treeItemFolder, subFolder);
		}
	}

	private ImageView getDocumentIcon(Document document) {
		// The extension is the key into Graphics.documentIcons; unknown extensions fall back to
		// the generic document icon.
		if (Graphics.documentIcons.containsKey(document.getExtension())) {
			return new ImageView(Graphics.documentIcons.get(document.getExtension()));
		}
		return new ImageView(Graphics.ICON_DOCUMENT);
	}

}
