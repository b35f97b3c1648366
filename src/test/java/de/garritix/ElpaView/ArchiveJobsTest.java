/*
 * Walks a logged-in user's jobs in a fixed order on one running program, started once with the
 * prepared DOCUMENTS archive and a loopback HTTP server that answers the update check. State
 * carries over from test to test: the account 3003 imported in test 8 is expected again in tests 9
 * and 10, and the password set in test 10 is the one that reopens the archive. Each test drives
 * the UI through TestFX and waits on the background task queue with waitForTasks before checking
 * results.
 */
package de.garritix.ElpaView;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.tasks.ExportFilesTask;
import de.garritix.elpaArchivTools.crypto.StringCryptoUtils;
import de.garritix.elpaArchivTools.model.Archive;
import de.garritix.elpaArchivTools.model.TreeDisplayable;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.util.WaitForAsyncUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * The jobs of a logged-in user, in the order a user might take them, on one running program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArchiveJobsTest extends ElpaViewTestBase {

	/**
	 * Volatile because the server's handler thread reads it while the tests swap it before each
	 * update check.
	 */
	private static volatile String updateFile = "current.version=1.0.2\n";
	/**
	 * Counts update checks; after login exactly one is expected.
	 */
	private static final AtomicInteger updateRequests = new AtomicInteger();

	@BeforeAll
	static void loginWithUpdateServer() throws Exception {
		// the update file is served on loopback, at the address the program reads it from
		URI updateUrl = URI.create(Application.UPDATE_CHECK_URL);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", updateUrl.getPort()), 0);
		server.createContext(updateUrl.getPath(), exchange -> {
			updateRequests.incrementAndGet();
			// The body length is sent as the content length.
			byte[] body = updateFile.getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// Started before the program so the check that follows login finds it.
		server.start();
		startProgram(DOCUMENTS);
		// The robot methods belong to instances, and this method is static, so a fresh instance
		// drives the login.
		ArchiveJobsTest robot = new ArchiveJobsTest();
		robot.type("ELPAview", "#passwordField", PASSWORD);
		robot.clickOn("#okButton");
		waitForTasks();
	}

	@Test
	@Order(1)
	void updateCheckAfterLoginIsSilentWhenNothingIsNewer() throws Exception {
		// The served version 1.0.2 is the one the about window shows in test 5, so no dialog may
		// appear.
		waitForTasks();
		assertEquals(1, updateRequests.get());
		assertFalse(dialogShown());
	}

	@Test
	@Order(2)
	void browseAccountsFoldersAndIcons() throws Exception {
		// the tree on screen may only change on the FX thread
		AtomicBoolean changedOffFxThread = new AtomicBoolean();
		// Records any change to the root's children made off the FX thread; checked at the end of
		// this test.
		tree().getRoot().getChildren().addListener((ListChangeListener<TreeItem<TreeDisplayable>>) change -> {
			if (!Platform.isFxApplicationThread()) {
				changedOffFxThread.set(true);
			}
		});
		clickOn("Zugänge").clickOn("2002");
		waitForTasks();
		// Sorted by name, although DOCUMENTS lists Schulz before Adam.
		assertEquals(List.of("Adam, Eva", "Schulz, Dieter"), names(tree().getRoot()));
		// Switching to 2002 deselects the first menu entry, 1001.
		assertFalse(((RadioMenuItem) app.getMainWindowController().getAccountsMenu().getItems().get(0)).isSelected());

		clickOn("Zugänge").clickOn("1001");
		waitForTasks();
		assertEquals("1001", Application.getActiveAccount().getZugangsnr());
		// unknown folder names first, then the fixed order of RootFolderComparator
		assertEquals(List.of("Sonstiges Extra", "Lohnabrechnungen", "Personalien", "Postfach"), names(treeItem("Müller, Anna")));
		// The icon follows the extension; .xyz has none of its own and falls back to document.png.
		assertTrue(icon(treeItem("Müller, Anna", "Personalien", "Ausweis.jpg")).endsWith("/img/format/icon_img.png"));
		assertTrue(icon(treeItem("Müller, Anna", "Lohnabrechnungen", "2024", "Januar.pdf")).endsWith("/img/format/icon_pdf.png"));
		assertTrue(icon(treeItem("Becker, Carla", "Postfach", "Unbekannt.xyz")).endsWith("/img/document.png"));

		// treeItem expands the parents so the folder's cell exists for the double click.
		TreeItem<TreeDisplayable> folder = treeItem("Meier, Bernd", "Vertrag, Bezüge");
		doubleClickOn(cell("Vertrag, Bezüge"));
		assertTrue(folder.isExpanded());
		assertTrue(icon(folder).endsWith("/img/folder_open.png"));
		assertFalse(changedOffFxThread.get());
	}

	@Test
	@Order(3)
	void doubleClickDecryptsTheDocumentForTheViewer() throws Exception {
		// Called only to expand the parents so that the cell is on screen.
		treeItem("Müller, Anna", "Sonstiges Extra", "notiz.txt");
		doubleClickOn(cell("notiz.txt"));
		waitForTasks();

		// the viewer itself (java.awt.Desktop) is not there headless: the decrypted temp file is
		try (Stream<Path> files = Files.walk(Path.of(System.getProperty("java.io.tmpdir")), 2)) {
			// Looks two levels under the temp folder for a .txt in a folder starting with
			// "elpaview" whose bytes match the first document.
			assertTrue(files.filter(file -> file.getParent().getFileName().toString().startsWith("elpaview"))
					.filter(file -> file.toString().endsWith(".txt")).anyMatch(file -> readsAs(file, DOCUMENTS.get(0))));
		}
	}

	@Test
	@Order(4)
	void exportWritesTheDecryptedSubtreeOrTheWholeTree() throws Exception {
		Path folderExport = Files.createTempDirectory("export");
		Path treeExport = Files.createTempDirectory("export");
		// as MainWindowController.launchExport runs it once the folder is chosen
		export(folderExport, treeItem("Müller, Anna", "Lohnabrechnungen"));
		// Both exports go onto the same queue that waitForTasks drains.
		export(treeExport, tree().getRoot());
		waitForTasks();

		// The exported folder becomes a directory of its own, so the file lands under
		// Lohnabrechnungen/2024.
		assertTrue(readsAs(folderExport.resolve("Lohnabrechnungen/2024/Januar.pdf"), DOCUMENTS.get(1)));
		try (Stream<Path> files = Files.walk(folderExport)) {
			assertEquals(1, files.filter(Files::isRegularFile).count());
		}
		// The first six documents are those of account 1001; substring(5) strips "1001/", because
		// the root is written into the export folder itself.
		for (String document : DOCUMENTS.subList(0, 6)) {
			assertTrue(readsAs(treeExport.resolve(document.substring(5)), document), document);
		}
	}

	@Test
	@Order(5)
	void aboutShowsVersionAndCopyright() throws Exception {
		clickOn("Hilfe").clickOn("Über ELPAview");
		// The version text is looked up inside the about window only.
		assertTrue(from(window("Über ELPAview").getScene().getRoot()).lookup("1.0.2").tryQuery().isPresent());
		assertTrue(lookup(Application.getInfoWindowCopyrightText()).queryAs(Label.class).isVisible());
		// Closing a stage must happen on the FX thread.
		interact(() -> ((javafx.stage.Stage) window("Über ELPAview")).close());
	}

	@Test
	@Order(6)
	void helpOpensTheManualOfThisVersion() throws Exception {
		// openHelp hands this file, relative to the start folder, to the system's viewer
		byte[] manual = Files.readAllBytes(Path.of(Application.USER_MANUAL_PATH));
		// Every PDF file starts with the bytes "%PDF".
		assertEquals("%PDF", new String(manual, 0, 4, StandardCharsets.ISO_8859_1));
	}

	@Test
	@Order(7)
	void updateCheckFromTheMenu() throws Exception {
		// A version newer than 1.0.2, with a download path and an info text shown in the dialog.
		updateFile = "current.version=1.10.0\nupdate.path=http://127.0.0.1/neu\nupdate.info=Neue Funktionen\n";
		clickOn("Hilfe").clickOn("Nach Updates suchen");
		// The check runs in the background, so the dialog is waited for.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, this::dialogShown);
		DialogPane pane = lookup(".dialog-pane").query();
		assertEquals("ELPAview 1.10.0 steht jetzt zur Verfügung!", pane.getHeaderText());
		assertEquals("Neue Funktionen", pane.getContentText());
		clickOn("Jetzt nicht aktualisieren");

		updateFile = "current.version=1.0.2\n";
		clickOn("Hilfe").clickOn("Nach Updates suchen");
		assertTrue(answerDialog(ButtonType.OK).contains("Sie verwenden bereits die aktuellste Version"));

		// A beta of a higher version must not be offered.
		updateFile = "current.version=1.0.3-beta\n";
		clickOn("Hilfe").clickOn("Nach Updates suchen");
		waitForTasks();
		assertFalse(dialogShown());
	}

	@Test
	@Order(8)
	void importAddsDeliveryAsksNewAccountsAndUpdatesRecovery() throws Exception {
		// A delivery with a known account 1001 and the new accounts 3003 and 4004, one document
		// each.
		Path delivery = Files.createTempDirectory("lieferung");
		for (String document : List.of("1001/Neu, Nina/Personalien/Vertrag.pdf", "3003/Zeh, Zoe/Postfach/Brief.txt",
				"4004/Ohne, Otto/Postfach/Brief.txt")) {
			Files.createDirectories(delivery.resolve(document).getParent());
			Files.write(delivery.resolve(document), content(document));
		}
		clickOn("Datei").clickOn("Importieren...");
		clickOn("Importieren");
		// Clicking before a folder is chosen only warns.
		assertTrue(answerDialog(ButtonType.OK).contains("Bitte wählen Sie ein Verzeichnis"));

		// the folder as the chooser would put it into the list
		ComboBox<String> importFrom = lookup("#importFromComboBox").query();
		// Selection must change on the FX thread.
		interact(() -> importFrom.getSelectionModel().select(delivery.toString()));
		clickOn("Importieren");
		// 3003 gets its Zugangskennwort, the dialog for 4004 is cancelled
		for (int i = 0; i < 2; i++) {
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, this::dialogShown);
			DialogPane pane = lookup(".dialog-pane").query();
			// The dialogs are told apart by their text, not by their order.
			boolean account3003 = from(pane).lookup("Der Zugang 3003 ist neu im Archiv.").tryQuery().isPresent();
			if (account3003) {
				clickOn(from(pane).lookup(".password-field").queryAs(PasswordField.class)).write("kenn3003");
			}
			clickOn(pane.lookupButton(account3003 ? ButtonType.OK : ButtonType.CANCEL));
		}
		waitForTasks();
		// A second round covers tasks queued while the first one ran.
		waitForTasks();

		// 4004 is missing because its dialog was cancelled.
		assertEquals(List.of("1001", "2002", "3003"), accountsMenu());
		assertEquals(List.of("Becker, Carla", "Meier, Bernd", "Müller, Anna", "Neu, Nina"), names(tree().getRoot()));
		List<String> recovery = Application.getPasswordRecoveryList();
		assertEquals(3, recovery.size());
		// The new third entry decrypts with the Zugangskennwort of 3003 to the archive password,
		// and it is stored in the settings file.
		assertEquals(PASSWORD, StringCryptoUtils.decrypt("kenn3003", recovery.get(2)));
		assertTrue(settings().contains(recovery.get(2)));
	}

	@Test
	@Order(9)
	void moveArchiveIntoAnEmptyFolderOnly() throws Exception {
		String oldPath = Application.getDefaultArchivePath();
		Path notEmpty = Files.createTempDirectory("voll");
		Files.writeString(notEmpty.resolve("x.txt"), "x");
		Path target = Files.createTempDirectory("neuesArchiv");
		clickOn("Datei").clickOn("Einstellungen...");

		type("Einstellungen", "#newArchivePath", target.resolve("fehlt").toString());
		clickOn("#moveArchive");
		// A folder that does not exist is refused before anything moves.
		assertTrue(answerDialog(ButtonType.OK).contains("Der Ordner existiert nicht!"));
		type("Einstellungen", "#newArchivePath", notEmpty.toString());
		clickOn("#moveArchive");
		// So is a folder that already holds a file.
		assertTrue(answerDialog(ButtonType.OK).contains("nur in einen leeren Ordner"));

		type("Einstellungen", "#newArchivePath", target.toString());
		clickOn("#moveArchive");
		waitForTasks();
		// The move task reopens the archive on the FX thread, which may queue further tasks.
		waitForTasks();
		clickOn("#cancelArchivePath");

		assertEquals(target.toString(), Application.getDefaultArchivePath());
		assertTrue(settings().contains("defaultArchivePath = " + target));
		// Every file has left the old folder.
		assertEquals(0, new File(oldPath).list().length);
		assertEquals(List.of("1001", "2002", "3003"), accountsMenu());
		// The moved archive still opens with the old password and holds all three accounts.
		assertEquals(3, Archive.openArchive(target.toString(), PASSWORD).getAccounts().size());
		assertEquals(4, tree().getRoot().getChildren().size());
	}

	@Test
	@Order(10)
	void changePasswordChecksItsFieldsThenReencrypts() throws Exception {
		clickOn("Datei").clickOn("Einstellungen...");
		clickOn("Passwort");
		// Each row is old password, new password, repetition and the expected message text; only
		// the last row is accepted.
		String[][] refused = { { "", "neu12", "neu12", "Bitte geben Sie ihr bisheriges Passwort ein." },
				{ PASSWORD, "", "", "Bitte geben Sie ihr neues Passwort ein." },
				{ PASSWORD, "neu12", "", "Bitte geben Sie die Wiederholung ihres neuen Passworts ein." },
				{ PASSWORD, "neu12", "neu13", "stimmt nicht mit Ihrem neuen Passwort überein" },
				{ "falsch1", "neu12", "neu12", "Ihr bisheriges Passwort ist nicht korrekt." },
				{ PASSWORD, "ab", "ab", "Das Passwort ist zu kurz" },
				{ PASSWORD, "neu12", "neu12", "Das Passwort wurde erfolgreich geändert." } };
		for (String[] attempt : refused) {
			type("Einstellungen", "#oldPassword", attempt[0]);
			type("Einstellungen", "#newPassword", attempt[1]);
			type("Einstellungen", "#reenteredPassword", attempt[2]);
			clickOn("#btnChangePassword");
			assertTrue(answerDialog(ButtonType.OK).contains(attempt[3]), attempt[3]);
		}
		clickOn("#btnCancelPassword");

		String path = Application.getDefaultArchivePath();
		assertEquals("neu12", Application.getUserPassword());
		assertEquals(3, Archive.openArchive(path, "neu12").getAccounts().size());
		// After the change the old password no longer opens the archive.
		assertThrows(IOException.class, () -> Archive.openArchive(path, PASSWORD));
		// The recovery entry of 1001 now decrypts to the new password.
		assertEquals("neu12", StringCryptoUtils.decrypt("kenn1001", Application.getPasswordRecoveryList().get(0)));
		assertTrue(settings().contains(Application.getPasswordRecoveryList().get(0)));
	}

	@Test
	@Order(11)
	void quitStopsTasksClosesArchiveAndExits() throws Exception {
		// The security manager from exitStatusOf catches System.exit, and status 0 is expected.
		assertEquals(0, exitStatusOf(() -> clickOn("Datei").clickOn("Beenden")));
		assertTrue(Application.getProgressBarUpdatingTasks().isShutdown());
		assertTrue(app.getArchive().getAccounts().isEmpty());
		assertFalse(app.getPrimaryStage().isShowing());
	}

	private void export(Path directory, TreeItem<TreeDisplayable> item) {
		// Builds the task as the export menu would, using the active account's key and the main
		// window's status bar.
		Application.getProgressBarUpdatingTasks().execute(new ExportFilesTask(app.getArchive(), directory.toFile(), item,
				Application.getActiveAccount(), app.getMainWindowController().getProgressBar(),
				app.getMainWindowController().getStatusLabel()));
	}

	private static String icon(TreeItem<TreeDisplayable> item) {
		// The image URL identifies which icon file is shown.
		return ((ImageView) item.getGraphic()).getImage().getUrl();
	}

	private static boolean readsAs(Path file, String document) {
		try {
			// Compares the exact bytes written by content; a missing file reads as false rather
			// than failing.
			return Files.isRegularFile(file) && java.util.Arrays.equals(content(document), Files.readAllBytes(file));
		} catch (IOException e) {
			// Wrapped so that lambdas in stream filters can call this method.
			throw new IllegalStateException(e);
		}
	}
}
