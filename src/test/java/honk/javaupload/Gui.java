/*
 * Helpers shared by the UI tests: they set the program's settings as system properties, run code
 * on the event thread, search a component tree for buttons and labels, and poll for showing
 * windows. The static AWT listener fills changedOffEdt for the whole test JVM, so a test can check
 * afterwards that a container was changed only on the event thread.
 */
package honk.javaupload;

import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Finds and drives the program's windows in the tests. */
final class Gui {

	// the containers that gained or lost a component off the event thread, which Swing does not allow
	static final Set<Object> changedOffEdt = Collections.synchronizedSet(new HashSet<Object>());
	static {
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (!SwingUtilities.isEventDispatchThread())
				changedOffEdt.add(e.getSource());
		}, AWTEvent.CONTAINER_EVENT_MASK);
	}

	/**
	 * user-id and max-size are numeric settings; StartTest breaks them one at a time to reach the
	 * start-up errors.
	 */
	static void setProperties(String postUrl) {
		System.setProperty("user-id", "42");
		System.setProperty("post-id-name", "uid");
		System.setProperty("post-url", postUrl);
		System.setProperty("post-name", "file");
		System.setProperty("allowed-files", "jpg png gif");
		System.setProperty("max-size", "2000");
	}

	static void edt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Depth-first pre-order search that includes c itself, so get(0) is the outermost match, or
	 * else the first one found among the children.
	 */
	static <T extends Component> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	/**
	 * Matches on the translated text of the key, not the key itself; the first match in pre-order
	 * wins.
	 */
	static JButton button(Container c, String key) {
		for (JButton b : all(c, JButton.class))
			if (b.getText().equals(Messages.getString(key)))
				return b;
		throw new AssertionError("no button " + key);
	}

	static <T extends Window> T window(Class<T> type, Predicate<T> test) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds in all, because windows open
		// asynchronously after a click.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
					return type.cast(w);
			Thread.sleep(50);
		}
		fail("no such window");
		return null;
	}

	static JDialog messageDialog(final String message) throws InterruptedException {
		// A prefix match, so callers can append a variable part such as an exception text or leave
		// it off.
		return window(JDialog.class, d -> all(d, JOptionPane.class).stream()
				.anyMatch(p -> p.getMessage().toString().startsWith(message)));
	}
}
