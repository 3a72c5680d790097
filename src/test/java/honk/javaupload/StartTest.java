/*
 * Runs JavaUpload.main with the settings given as system properties. A missing or non-numeric
 * setting must stop start-up with an error message, and a full set must open the main window with
 * its tree, panels and buttons.
 */
package honk.javaupload;

import static honk.javaupload.Gui.all;
import static honk.javaupload.Gui.messageDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTree;

import org.junit.Test;

public class StartTest {

	private static void start() {
		Thread main = new Thread(() -> JavaUpload.main(new String[0]));
		main.setDaemon(true); // stays blocked on the error dialog: closing it would exit the test JVM
		main.start();
	}

	@Test
	public void refusesAMissingOrNonNumericSetting() throws Exception {
		Gui.setProperties("http://localhost/upload");
		System.clearProperty("user-id");
		start();
		messageDialog(Messages.getString("JavaUpload.ERROR_NO_IDENT"));

		System.setProperty("user-id", "42");
		// The letter O makes the value non-numeric; the expected message ends with the number
		// parser's text for it.
		System.setProperty("max-size", "1O0");
		start();
		messageDialog(Messages.getString("JavaUpload.ERROR_INVALID_MAX") + "For input string: \"1O0\"");
	}

	@Test
	public void opensTheMainWindowWhenAllSettingsAreSet() throws Exception {
		Gui.setProperties("http://localhost/upload");
		// Runs on the test thread, not on a daemon thread: with valid settings main returns, and
		// the window is then found by polling.
		JavaUpload.main(new String[0]);
		JavaUpload app = (JavaUpload) Gui.window(JavaUpload.class, f -> true);
		assertEquals(Messages.getString("JavaUpload.TITLE"), app.getTitle());
		assertEquals(1, all(app, JTree.class).size());
		assertTrue(app.fileView.isShowing() && app.selectionView.isShowing() && app.preview.isShowing());
		for (String key : new String[] { "ADD", "UPLOAD", "REMOVE_SELECTED", "REMOVE_ALL", "ABOUT" })
			Gui.button(app, "JavaUpload.BUTTON_" + key);
		Gui.button(app, "JavaUpload.HELP");
		app.dispose();
	}
}
