package de.garritix.ElpaView.tasks;

import de.garritix.ElpaView.ElpaView;
import de.garritix.ElpaView.config.Application;
import de.garritix.ElpaView.views.dialogs.showThreads.ShowExceptionDialogThread;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gibt dem Archiv ein neues Passwort und passt die Liste zur Passwort-Wiederherstellung an.
 * Der FX-Thread wartet auf diese Task, daher wartet sie nie auf den FX-Thread.
 *
 */
public class ChangePasswordTask extends AbstractProgressBarTask<Void> {

	private static Logger log = LoggerFactory.getLogger(ChangePasswordTask.class);

	private ElpaView mainApp;
	private String oldPassword;
	private String newPassword;
	private Button changePasswordButton;

	/**
	 * @param mainApp              die mainApp
	 * @param oldPassword          das bisherige Passwort
	 * @param newPassword          das neue Passwort
	 * @param statusLabel          ein Label, das an die Progressbar gebunden wird
	 * @param progressBar          eine Progressbar, deren Bindings gesetzt werden
	 * @param changePasswordButton der Button, der während der Änderung gesperrt ist
	 */
	public ChangePasswordTask(ElpaView mainApp, String oldPassword, String newPassword, Label statusLabel,
			ProgressBar progressBar, Button changePasswordButton) {
		this.mainApp = mainApp;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.statusLabel = statusLabel;
		this.progressBar = progressBar;
		this.changePasswordButton = changePasswordButton;
	}

	@Override
	protected Void call() throws Exception {
		initBindings();
		// The button stays disabled so no second change can start while this one runs. It is set
		// through runLater because this is not the FX thread.
		Platform.runLater(() -> changePasswordButton.setDisable(true));
		updateMessage("Ändere Passwort");

		try {
			// If this throws, the catch skips the next two steps, so the stored password and the
			// recovery list keep their old values.
			mainApp.getArchive().changePassword(oldPassword, newPassword);
			// updatePasswordRecoveryList verschlüsselt das Passwort aus Application
			Application.setUserPassword(newPassword);
			mainApp.updatePasswordRecoveryList();
		} catch (Exception e) {
			log.error("Error while changing password: ", e);
			// nicht warten: der FX-Thread wartet auf diese Task
			new ShowExceptionDialogThread(e, "Beim Ändern des Passworts ist folgender Fehler aufgetreten: ",
					Application.getPrimaryStage()).executeAsFutureTask();
		}
		// The button is enabled again and the status bar reset after both success and failure,
		// because the catch does not rethrow.
		Platform.runLater(() -> changePasswordButton.setDisable(false));
		resetStatusBarAndLabel();
		return null;
	}
}
