/*
 * Classpath locations of the FXML layouts for the main window and dialogs; the leading slash makes
 * each path absolute from the classpath root when passed to getResource.
 */
package de.garritix.ElpaView.config;

public class Fxml {

	public static final String INFO_DIALOG = "/fxml/InfoDialog.fxml";
	public static final String MENU_PREFERENCES = "/fxml/MenuPreferences.fxml";
	public static final String PASSWORD_DIALOG = "/fxml/PasswordDialog.fxml";
	public static final String CREATE_PASSWORD_DIALOG = "/fxml/CreatePasswordDialog.fxml";
	public static final String MAIN_WINDOW_MIN = "/fxml/MainWindowMin.fxml";
	public static final String IMPORT_DIALOG = "/fxml/ImportDialog.fxml";
	public static final String FORGOT_PASSWORD_DIALOG = "/fxml/PasswordRecovery.fxml";
}
