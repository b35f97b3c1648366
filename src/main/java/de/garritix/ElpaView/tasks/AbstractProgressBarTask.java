package de.garritix.ElpaView.tasks;

import de.garritix.ElpaView.config.Application;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

/**
 * A background task that shows its progress and message in the main window's status bar.
 * The controls are only touched on the FX thread, and never waited for.
 */
public abstract class AbstractProgressBarTask<V> extends Task<V> {

	protected ProgressBar progressBar;
	protected Label statusLabel;

	/**
	 * Binds the progress bar to the task's progress and the status label to its message.
	 */
	protected void initBindings() {
		// call() runs on a worker thread, so the bindings are set later on the FX thread, the only
		// thread that may change these controls.
		Platform.runLater(() -> {
			progressBar.progressProperty().bind(progressProperty());
			statusLabel.textProperty().bind(messageProperty());
		});
	}

	/**
	 * Unbinds both controls, empties the progress bar and restores the default status text.
	 */
	protected void resetStatusBarAndLabel() {
		Platform.runLater(() -> {
			progressBar.progressProperty().unbind();
			statusLabel.textProperty().unbind();
			// This must come after the unbind, because setting a bound property throws.
			progressBar.setProgress(0);
			statusLabel.setText(Application.STATUS_LABEL_DEFAULT_TEXT);
		});
	}
}
