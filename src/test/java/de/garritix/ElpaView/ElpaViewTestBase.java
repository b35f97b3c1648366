package de.garritix.ElpaView;

import de.garritix.ElpaView.config.Application;
import de.garritix.elpaArchivTools.crypto.StringCryptoUtils;
import de.garritix.elpaArchivTools.model.Account;
import de.garritix.elpaArchivTools.model.Archive;
import de.garritix.elpaArchivTools.model.TreeDisplayable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts ElpaView headless (Monocle) with a home folder of its own, as the program starts for a user.
 * Every test class runs in a JVM of its own, since the program keeps its state in static fields.
 */
abstract class ElpaViewTestBase extends FxRobot {
	static final String PASSWORD = "geheim1";
	/** The documents of the prepared archive: Zugangsnr/Mitarbeiter/Ordner/.../Datei. */
	static final List<String> DOCUMENTS = List.of("1001/Müller, Anna/Sonstiges Extra/notiz.txt",
			"1001/Müller, Anna/Lohnabrechnungen/2024/Januar.pdf", "1001/Müller, Anna/Personalien/Ausweis.jpg",
			"1001/Müller, Anna/Postfach/Brief.odt", "1001/Meier, Bernd/Vertrag, Bezüge/Vertrag.docx",
			"1001/Becker, Carla/Postfach/Unbekannt.xyz", "2002/Schulz, Dieter/Lohnsteuerbescheinigungen/2023.pdf",
			"2002/Adam, Eva/Tätigkeit/Zeugnis.rtf");

	static Path home;
	static ElpaView app;

	/** Starts the program; with documents as a later start that finds them archived, else as a first start. */
	static void startProgram(List<String> documents) throws Exception {
		home = Files.createTempDirectory("home");
		// Set before anything else, so the settings and the archive are created below the
		// temporary home.
		System.setProperty("user.home", home.toString());
		if (documents != null) {
			prepareArchive(documents);
		}
		// The primary stage must be registered before the application is set up on it.
		FxToolkit.registerPrimaryStage();
		app = (ElpaView) FxToolkit.setupApplication(ElpaView.class);
	}

	/**
	 * What a later start finds: the archive in ~/elpaViewData with the given documents, each account's
	 * Zugangskennwort "kenn" + Zugangsnr, and the settings pointing at it with the recovery list.
	 */
	static void prepareArchive(List<String> documents) throws Exception {
		Path archivePath = home.resolve("elpaViewData");
		Archive archive = Archive.createNewArchive(archivePath.toString(), PASSWORD);
		for (String document : documents) {
			// The Zugangsnr is the text before the first slash, e.g. "1001".
			String zugangsnr = document.substring(0, document.indexOf('/'));
			Account account = archive.getAccount(zugangsnr);
			if (account == null) {
				// Each new account gets "kenn" + Zugangsnr as its Zugangskennwort, e.g.
				// "kenn1001".
				account = archive.addAccount(zugangsnr, "kenn" + zugangsnr);
			}
			archive.importDocument(account, document.substring(zugangsnr.length() + 1), content(document));
		}
		List<String> recovery = new ArrayList<>();
		// One entry per account key, in archive order, each holding PASSWORD encrypted under that
		// key.
		for (String key : archive.getFileEncryptionKeyStringList()) {
			recovery.add(StringCryptoUtils.encrypt(key, PASSWORD));
		}
		Files.createDirectories(home.resolve("elpaview"));
		Files.writeString(home.resolve("elpaview/elpaView.properties"), "defaultArchivePath = " + archivePath + "\n"
				+ (recovery.isEmpty() ? "" : "password.recovery = " + String.join(",", recovery) + "\n"));
	}

	static byte[] content(String document) {
		// The content names the document, so every file's bytes differ, e.g. "Inhalt von
		// 2002/Adam, Eva/Tätigkeit/Zeugnis.rtf".
		return ("Inhalt von " + document).getBytes(StandardCharsets.UTF_8);
	}

	static String settings() throws Exception {
		return Files.readString(home.resolve("elpaview/elpaView.properties"));
	}

	/** Waits until every queued background task has run and the FX thread has caught up. */
	static void waitForTasks() throws Exception {
		// Waits for an empty job submitted after the queued ones. After 30 seconds get throws
		// TimeoutException.
		Application.getProgressBarUpdatingTasks().submit(() -> { }).get(30, TimeUnit.SECONDS);
		WaitForAsyncUtils.waitForFxEvents();
	}

	/** Runs the action with System.exit caught and returns the status it was called with, or -1. */
	static int exitStatusOf(Runnable action) {
		AtomicInteger exitStatus = new AtomicInteger(-1);
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus.set(status);
				// Records the status and throws, so the exit never happens.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} finally {
			// Removed in finally, so later code runs without it even if the action throws.
			System.setSecurityManager(null);
		}
		return exitStatus.get();
	}

	/** Types into a field of the window with this title. */
	void type(String windowTitle, String query, String text) {
		TextInputControl field = from(window(windowTitle).getScene().getRoot()).lookup(query).query();
		// Cleared first so the typed text replaces the old text instead of adding to it.
		interact(field::clear);
		clickOn(field).write(text);
	}

	/** Waits for a dialog, closes it with the button and returns its header and text. */
	String answerDialog(ButtonType button) throws Exception {
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> lookup(".dialog-pane").tryQuery().isPresent());
		DialogPane pane = lookup(".dialog-pane").query();
		// A missing header becomes "" so the result never starts with "null".
		String text = Objects.toString(pane.getHeaderText(), "") + "\n" + pane.getContentText();
		clickOn(pane.lookupButton(button));
		WaitForAsyncUtils.waitForFxEvents();
		return text;
	}

	boolean dialogShown() {
		return lookup(".dialog-pane").tryQuery().isPresent();
	}

	TreeView<TreeDisplayable> tree() {
		return lookup("#treeView").query();
	}

	/** The tree item under the root with these names, expanded so that its cell shows. */
	TreeItem<TreeDisplayable> treeItem(String... names) {
		TreeItem<TreeDisplayable> item = tree().getRoot();
		for (String name : names) {
			// A missing name fails the test with NoSuchElementException.
			item = item.getChildren().stream().filter(child -> child.getValue().toString().equals(name)).findFirst().orElseThrow();
			TreeItem<TreeDisplayable> parent = item.getParent();
			// The parent is expanded so the child's cell exists and can be clicked.
			interact(() -> parent.setExpanded(true));
		}
		return item;
	}

	static List<String> names(TreeItem<TreeDisplayable> item) {
		return item.getChildren().stream().map(child -> child.getValue().toString()).collect(Collectors.toList());
	}

	/** The names in the accounts menu. */
	List<String> accountsMenu() {
		return app.getMainWindowController().getAccountsMenu().getItems().stream().map(item -> item.getText())
				.collect(Collectors.toList());
	}

	Node cell(String text) {
		return lookup(".tree-cell").match((Node cell) -> text.equals(((javafx.scene.control.TreeCell<?>) cell).getText())).query();
	}
}
