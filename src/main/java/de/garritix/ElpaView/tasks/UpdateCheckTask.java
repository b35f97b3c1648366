package de.garritix.ElpaView.tasks;

import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.updateInfo.ElpaViewVersion;
import de.garritix.ElpaView.updateInfo.InvalidVersionStringException;
import de.garritix.ElpaView.views.MainWindowController;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowAlertDialogThread;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowUpdateAvailableDialogThread;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lädt eine Datei aus dem Netz nach Updateinformationen runter und prüft mit
 * dem ermittelten Ergebnis, ob neue Updates Vorhanden sind oder nicht.
 *
 */
public class UpdateCheckTask extends AbstractProgressBarTask<Void> {

	/**
	 * The value is in milliseconds, so this is 10 seconds, and it limits only connecting, not
	 * reading.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * This logger is registered under MainWindowController, so its entries appear under that
	 * logger name.
	 */
	private static Logger log = LoggerFactory.getLogger(MainWindowController.class);
	/**
	 * Der UpdateCheckAlert wird normalerweise nicht angezeigt, wenn kein Update
	 * vorliegt. Wenn dieses Flag aber true ist, wird ein Alert angezeigt, der
	 * mitteilt, dass kein Update vorliegt.
	 */
	private boolean showMessageWhenNoNewVersionExists = false;

	/**
	 * Lädt eine Datei aus dem Netz mit Updateinformationen runter und prüft mit dem
	 * ermittelten Ergebnis, ob neue Updates Vorhanden sind oder nicht. Zeigt dabei
	 * keine Nachricht an, wenn kein neues Update vorliegt.
	 */
	public UpdateCheckTask() {
	}

	/**
	 * Lädt eine Datei aus dem Netz mit Updateinformationen runter und prüft mit dem
	 * ermittelten Ergebnis, ob neue Updates Vorhanden sind oder nicht.
	 * 
	 * @param showMessageWhenNoNewVersionExists der UpdateCheckAlert wird normalerweise
	 *                                          nicht angezeigt, wenn kein Update
	 *                                          vorliegt. Wenn dieses Flag aber true
	 *                                          ist, wird ein Alert angezeigt, der
	 *                                          mitteilt, dass kein Update vorliegt.
	 */

	public UpdateCheckTask(boolean showMessageWhenNoNewVersionExists) {
		this.showMessageWhenNoNewVersionExists = showMessageWhenNoNewVersionExists;
	}

	private void check4Update() {
		log.info("Searching for update at " + Application.UPDATE_CHECK_URL);
		BufferedReader reader = null;

		try {
			URL updateFileUrl = new URL(Application.UPDATE_CHECK_URL);

			// This sets a JVM-wide system property, so it affects every later HTTP connection in
			// the process, not just this one.
			System.setProperty("http.agent", "ElpaView " + Application.getVersion());
			URLConnection connection = updateFileUrl.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			Properties updateProperties = new Properties();
			// The update file is read as Java properties; the keys used are current.version,
			// update.path and update.info.
			updateProperties.load(reader);

			readProperties(updateProperties);
		} catch (MalformedURLException e) {
			log.warn("Update Check not successful.", e);
		} catch (IOException e) {
			// Verbindungsprobleme können nicht beeinflusst werden
			log.warn("Update Check not successful.", e);
		} catch (Exception e) {
			log.error("Error in UpdateCheckTask: ", e);
		} finally {
			try {
				// The reader is closed on every path; an error while closing is ignored, since the
				// result has already been read or the failure logged.
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				// ignore
			}
		}

	}

	private void readProperties(Properties updateProperties) {
		// A missing current.version gives null, which is passed on to ElpaViewVersion; an invalid
		// string ends in the InvalidVersionStringException branch.
		String updateVersion = updateProperties.getProperty(Application.UPDATE_CHECK_PROPERTY_VERSION);
		try {
			ElpaViewVersion elpaViewVersionFromUpdateFile = new ElpaViewVersion(updateVersion);

			// Only a strictly newer version counts as an update, and an equal version takes the
			// no-update path.
			if (elpaViewVersionFromUpdateFile.compareTo(Application.getVersion()) > 0) {
				// Ziel-Version ist neuer
				log.info("Found new version: " + updateVersion);
				log.info("Current Version is: " + Application.getVersion());

				String updatePath = updateProperties.getProperty(Application.UPDATE_CHECK_PROPERTY_UPDATE_PATH, "");
				String updateInfo = updateProperties.getProperty(Application.UPDATE_CHECK_PROPERTY_UPDATE_INFO, "");

				// The dialog is shown only if both a link and a description exist, so a
				// half-filled update file only produces a log entry.
				if (!updatePath.isEmpty() && !updateInfo.isEmpty()) {
					// FX-Thread anlegen, der sich um die Nachricht an den User kümmert
					ShowUpdateAvailableDialogThread updateAvailableDialogThread = new ShowUpdateAvailableDialogThread(
							updateVersion, updateInfo, Application.getPrimaryStage());

					// get() blocks this background thread until the user has closed the dialog on
					// the FX thread, so the result is available afterwards.
					updateAvailableDialogThread.executeAsFutureTask().get();
					if (updateAvailableDialogThread.getResult().isPresent()) {
						// The browser opens only on a YES answer; closing the dialog without
						// choosing gives an empty result and nothing happens.
						if (updateAvailableDialogThread.getResult().get().getButtonData()
								.equals(ButtonBar.ButtonData.YES)) {
							Desktop.getDesktop().browse(new URI(updatePath));
						}
					}
				} else {
					log.warn("Update Check successful, but updatepath or updateInfo contains no info.");
					log.info("updatePath: " + updatePath);
					log.info("updateInfo: " + updateInfo);
				}
			} else {
				// Without the flag, the no-update case stays silent; the flag is meant for checks
				// the user starts by hand.
				if (showMessageWhenNoNewVersionExists) {
					ShowAlertDialogThread showAlertDialogThread = new ShowAlertDialogThread(
							"Keine neue Version verfügbar",
							"Sie verwenden bereits die aktuellste Version von ELPAview.", Alert.AlertType.INFORMATION,
							Application.getPrimaryStage());
					// Waiting for the dialog here keeps the task running until the user confirms
					// the message.
					showAlertDialogThread.executeAsFutureTask().get();
				}
				log.info("Update Check successful, but no new version found.");
			}
		} catch (InvalidVersionStringException e) {
			log.warn("Wrong version String in Update file:", e);
		} catch (InterruptedException e) {
			log.error("Error in UpdateCheckTask: ", e);
		} catch (ExecutionException e) {
			log.error("Error in UpdateCheckTask: ", e);
		} catch (IOException e) {
			log.error("Error in UpdateCheckTask: ", e);
		} catch (URISyntaxException e) {
			log.error("Error in UpdateCheckTask: ", e);
		}
	}

	@Override
	protected Void call() throws Exception {
		// No progress bindings are set here, so this task only ever reports through logs and
		// dialogs.
		check4Update();
		return null;
	}

}
