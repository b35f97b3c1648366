/*
 * Runs the main window. It wires the document tree's click and context-menu handling, opens the
 * about, preferences and import dialogs, and starts background work for filling the tree,
 * exporting, opening documents or the manual, and checking for updates. Each piece of work is
 * wrapped in a task and handed to Application.getProgressBarUpdatingTasks(), and most of these
 * tasks also receive the shared progressBar and statusLabel. FXML must inject the fields and call
 * initialize first, and setMainApp must be called before any handler that uses mainApp runs. A
 * temp directory created once in initialize is shared by the tasks that open documents and the
 * manual.
 */
package de.garritix.ElpaView.views;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.config.Fxml;
import de.garritix.ElpaView.config.Graphics;
import de.garritix.ElpaView.tasks.ExportFilesTask;
import de.garritix.ElpaView.tasks.OpenDocumentWithSystemViewerTask;
import de.garritix.ElpaView.tasks.PopulateTreeTask;
import de.garritix.ElpaView.tasks.UpdateCheckTask;
import de.garritix.ElpaView.views.dialogs.ExceptionDialog;
import de.garritix.elpaArchivTools.crypto.CryptoException;
import de.garritix.elpaArchivTools.exceptions.WrongChecksumException;
import de.garritix.elpaArchivTools.model.Document;
import de.garritix.elpaArchivTools.model.Employee;
import de.garritix.elpaArchivTools.model.TreeDisplayable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainWindowController {
	/**
	 * Prefix for the session's temp directory; Files.createTempDirectory appends a generated
	 * suffix, so repeated runs do not collide.
	 */
	private static final String TEMP_FOLDER_NAME = "elpaview";
	private static Logger log = LoggerFactory.getLogger(MainWindowController.class);
	private ElpaView mainApp;
	@FXML
	private ProgressBar progressBar;
	@FXML
	private Button btnVerkleinern;
	@FXML
	private Button btnVergroessern;
	@FXML
	private Label statusLabel;
	@FXML
	private TreeView<TreeDisplayable> treeView;
	@FXML
	private TableView<Document> documentTable;
	@FXML
	private TabPane contentTabPane;
	@FXML
	private Menu accountsMenu;
	@FXML
	private MenuBar mainMenuBar;

	private MenuPreferencesController menuPreferencesController;

	/**
	 * Single context menu built in initialize and attached to the tree, so its one export item is
	 * reused on every right-click.
	 */
	private ContextMenu cm = null;

	/**
	 * Stays null until initialize has created the directory, so document opening depends on
	 * initialize having run.
	 */
	private Path tempDir = null;

	private ImportDialogController importDialogController;

	@FXML
	private void initialize() throws IOException {
		// deleteOnExit removes the directory at JVM exit only if it is empty by then, because
		// java.io.File deletion does not recurse into contents.
		tempDir = Files.createTempDirectory(TEMP_FOLDER_NAME);
		// noinspection ResultOfMethodCallIgnored
		tempDir.toFile().deleteOnExit();

		statusLabel.setText(Application.STATUS_LABEL_DEFAULT_TEXT);

		// Configure menu bar.
		mainMenuBar.setUseSystemMenuBar(true);

		// EventHandler for treeView
		EventHandler<MouseEvent> mouseEventHandle = event -> {
			// Only clicks that land on an item's text, or on a cell that shows text, are handled,
			// so clicks on empty rows or other parts of a cell are ignored.
			Node node = event.getPickResult().getIntersectedNode();
			if (node instanceof Text || (node instanceof TreeCell && ((TreeCell) node).getText() != null)) {
				@SuppressWarnings("unchecked")
				TreeItem<TreeDisplayable> selectedItem = treeView.getSelectionModel().getSelectedItem();
				// A click can arrive while nothing is selected, for example on the first click
				// into an empty selection.
				if (selectedItem == null) {
					return; // avoid NullPointerException if no item is selected
				}

				// Document items open on a primary-button double click; every other item is
				// treated as a folder and gets the icon that matches its current expanded state.
				if (selectedItem.getValue() instanceof Document) {
					if (event.getButton().equals(MouseButton.PRIMARY)) {
						if (event.getClickCount() == 2) { // check if double clicked
							try {
								openDocumentInSystemViewer(selectedItem);
							} catch (IOException | CryptoException | WrongChecksumException e) {
								// Failures are only printed to standard error, and the user gets
								// no dialog.
								e.printStackTrace();
							}
						}
					}
				} else {
					if (selectedItem.isExpanded()) {
						selectedItem.setGraphic(new ImageView(Graphics.ICON_FOLDER_OPEN));
					} else {
						selectedItem.setGraphic(new ImageView(Graphics.ICON_FOLDER_CLOSED));
					}
				}
			}
		};

		// Right-click contextmenu
		cm = new ContextMenu();
		MenuItem cmItemExport = new MenuItem("Exportieren...");
		cmItemExport.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				@SuppressWarnings("unchecked")
				TreeItem<TreeDisplayable> selectedTreeItem = treeView.getTreeItem(treeView.getSelectionModel().getSelectedIndex());
				launchExport(selectedTreeItem);
			}
		});
		cm.getItems().add(cmItemExport);
		treeView.setContextMenu(cm);

		// Add handler to treeView
		treeView.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEventHandle);
	}

	/**
	 * Asks for a target directory, starting in the user's home directory. Cancelling returns null
	 * and nothing is queued. Otherwise the whole archive, the chosen directory, the subtree to
	 * export and the active account go to an ExportFilesTask. The menu passes the tree root, and
	 * the context menu passes the selected item.
	 */
	private void launchExport(TreeItem<TreeDisplayable> selectedTreeItem) {
		// Create and configure a DirectoryChooser
		DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setInitialDirectory(FileUtils.getUserDirectory());

		File exportPath = directoryChooser.showDialog(mainApp.getPrimaryStage());
		if (exportPath != null) {
			ExportFilesTask exportTask = new ExportFilesTask(mainApp.getArchive(), exportPath, selectedTreeItem, Application
					.getActiveAccount(), progressBar, statusLabel);
			Application.getProgressBarUpdatingTasks().execute(exportTask);
		}
	}

	/**
	 * The cast relies on the caller having checked that the value is a Document. The task only
	 * receives the document, the shared temp directory and the status widgets; the decryption and
	 * viewer launch happen when it runs, not here.
	 */
	private void openDocumentInSystemViewer(TreeItem<TreeDisplayable> selectedItem) throws IOException, CryptoException, WrongChecksumException {
		Document document = (Document) selectedItem.getValue();
		OpenDocumentWithSystemViewerTask openDocumentThread = new OpenDocumentWithSystemViewerTask(document, mainApp, tempDir, mainApp
				.getMainWindowController().getProgressBar(), mainApp.getMainWindowController().getStatusLabel());
		Application.getProgressBarUpdatingTasks().execute(openDocumentThread);
	}

	/**
	 * Fills the tree in the background from the given employees, so the window stays responsive
	 * while it is built.
	 */
	public void populateTree(Collection<Employee> employees) {
		Task<Void> populateTreeTask = new PopulateTreeTask(treeView, employees, progressBar, statusLabel);
		Application.getProgressBarUpdatingTasks().execute(populateTreeTask);
	}

	/**
	 * Loads the info dialog afresh on each click and shows it window-modal over the main window. A
	 * load failure is only printed.
	 */
	@FXML
	private void clickShow(ActionEvent event) {
		Stage stage = new Stage();
		try {
			Parent root = FXMLLoader.load(MainWindowController.class.getResource(Fxml.INFO_DIALOG));
			stage.setScene(new Scene(root));
			stage.setTitle("Über ELPAview");
			stage.initModality(Modality.WINDOW_MODAL);
			// Set owner stage
			stage.initOwner(mainApp.getPrimaryStage().getScene().getWindow());
			stage.getIcons().add(new Image(Graphics.ICON_APP));
			stage.setResizable(false);
			stage.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as the import dialog, but the controller is kept in a field and wired to
	 * mainApp before the stage opens.
	 */
	@FXML
	private void showPreferences(ActionEvent event) {
		Stage stage = new Stage();
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource(Fxml.MENU_PREFERENCES));

			Parent root = loader.load();

			menuPreferencesController = loader.<MenuPreferencesController> getController();
			menuPreferencesController.setMainApp(mainApp);
			stage.setScene(new Scene(root));
			stage.setTitle("Einstellungen");
			stage.initModality(Modality.WINDOW_MODAL);
			stage.setResizable(false);
			// Set owner stage
			stage.initOwner(mainApp.getPrimaryStage().getScene().getWindow());
			stage.getIcons().add(new Image(Graphics.ICON_APP));
			stage.show();
			// initAccelerators reads the scene from one of the dialog's buttons, so it may only
			// run after setScene has attached the scene.
			menuPreferencesController.initAccelerators();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing; tree clicks are handled by the MOUSE_CLICKED handler registered in initialize.
	 */
	@SuppressWarnings("UnusedParameters")
	@FXML
	private void treeClicked(MouseEvent event) {

	}

	public ElpaView getMainApp() {
		return mainApp;
	}

	public void setMainApp(ElpaView mainApp) {
		this.mainApp = mainApp;
	}

	/**
	 * Fires a close request instead of closing the stage, so any WINDOW_CLOSE_REQUEST handlers on
	 * the primary stage run just as they do for the window's own close button.
	 */
	@FXML
	public void closeApplication(ActionEvent event) {
		mainApp.getPrimaryStage().fireEvent(new WindowEvent(mainApp.getPrimaryStage(), WindowEvent.WINDOW_CLOSE_REQUEST));
	}

	public Menu getAccountsMenu() {
		return accountsMenu;
	}

	public void setAccountsMenu(Menu accountsMenu) {
		this.accountsMenu = accountsMenu;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public Label getStatusLabel() {
		return statusLabel;
	}

	/**
	 * Loads the import dialog, gives its controller mainApp, and shows it window-modal,
	 * non-resizable and owned by the main window. A load failure is only printed.
	 */
	@FXML
	public void fileImport(ActionEvent event) {
		Stage stage = new Stage();
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource(Fxml.IMPORT_DIALOG));

			Parent root = loader.load();

			importDialogController = loader.<ImportDialogController> getController();
			importDialogController.setMainApp(mainApp);
			stage.setScene(new Scene(root));
			stage.setTitle("Importieren");
			stage.initModality(Modality.WINDOW_MODAL);
			stage.setResizable(false);
			// Set owner stage
			stage.initOwner(mainApp.getPrimaryStage().getScene().getWindow());
			stage.getIcons().add(new Image(Graphics.ICON_APP));
			stage.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exports everything by passing the tree root as the subtree.
	 */
	@FXML
	public void exportArchive(ActionEvent event) {
		launchExport(treeView.getRoot());
	}

	/**
	 * Opens the user manual from its configured path through the same task that opens documents,
	 * using the shared temp directory.
	 */
	@FXML
	public void openHelp(ActionEvent event) {
		File file = new File(Application.USER_MANUAL_PATH);
		log.info("Opening help file: " + file);

		OpenDocumentWithSystemViewerTask openDocumentWithSystemViewerTask = new OpenDocumentWithSystemViewerTask(file, mainApp, tempDir,
				mainApp.getMainWindowController().getProgressBar(), mainApp.getMainWindowController().getStatusLabel());
		// The catch only covers handing the task to the executor, not failures that happen while
		// the task runs.
		try {
			Application.getProgressBarUpdatingTasks().execute(openDocumentWithSystemViewerTask);
		} catch (Exception e) {
			log.error("Error while opening help file: ", e);
			ExceptionDialog.show(e, "Fehler beim Öffnen der Hilfedatei:", mainApp.getPrimaryStage());
		}
	}

	@FXML
	public void check4newVersion(ActionEvent event) {
		// Unlike the other tasks here, the update check is given no progress bar or status label.
		UpdateCheckTask updateCheckTask = new UpdateCheckTask(true);
		Application.getProgressBarUpdatingTasks().execute(updateCheckTask);
	}
}
