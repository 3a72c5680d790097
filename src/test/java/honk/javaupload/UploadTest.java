/*
 * Runs uploads against a small HTTP server, started from stubs/UploadServer.java in its own JVM,
 * which stores each file in a folder shared by the whole class and answers one line of text. Each
 * test adds files to the selection and clicks Upload off the test thread. It then waits for the
 * upload dialog's Close button and reads the answers the dialog lists. Because the stored folder
 * lasts for the whole class, each test uses its own file names. One test swaps in an in-process
 * server that holds an answer while Abort is clicked and withdrawn.
 */
package honk.javaupload;

import static honk.javaupload.Gui.all;
import static honk.javaupload.Gui.button;
import static honk.javaupload.Gui.edt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 6 against the stand-in upload server of stubs/, started as the README starts it. */
public class UploadTest {

	@ClassRule
	public static TemporaryFolder stored = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static Process server;
	private static String url;
	private JavaUpload app;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so that the server
		// process can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The java launcher runs the single source file directly; stdout and stderr are merged
		// into one stream.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/UploadServer.java", "" + port, stored.getRoot().getPath()).redirectErrorStream(true).start();
		// The server prints its first line only after it has started, so reading that line waits
		// until uploads can be taken.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine(); // listening
		url = "http://localhost:" + port + "/upload";
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Before
	public void start() {
		Gui.setProperties(url);
		app = new JavaUpload();
	}

	private File file(String name, int size) throws Exception {
		byte[] content = new byte[size];
		for (int i = 0; i < size; i++)
			content[i] = (byte) (i * 31 + name.length());
		return Files.write(tmp.getRoot().toPath().resolve(name), content).toFile();
	}

	private void clickUpload(File... files) {
		app.selectionView.addFiles(files);
		// invokeLater, so the test thread is not held while the click runs and can go on to look
		// for the windows it opens.
		SwingUtilities.invokeLater(() -> button(app, "JavaUpload.BUTTON_UPLOAD").doClick());
	}

	// the answers listed once the Abort button has become Close
	private List<JLabel> answersOnClose() throws Exception {
		final String close = Messages.getString("UploadDialog.BUTTON_ABORT_CLOSE");
		UploadDialog dialog = Gui.window(UploadDialog.class,
				d -> all(d, JButton.class).stream().anyMatch(b -> b.getText().equals(close)));
		List<JLabel> answers = all(dialog.resultList, JLabel.class);
		dialog.dispose();
		return answers;
	}

	@Test
	public void uploadsEachFileAndListsTheServerAnswers() throws Exception {
		File a = file("a.jpg", 5000), b = file("b.png", 300);
		clickUpload(a, b);
		List<JLabel> answers = answersOnClose();
		assertEquals(2, answers.size());
		// The server answers with Stored, the name and the byte count; the labels are expected in
		// upload order.
		assertEquals("Stored a.jpg: 5000 bytes", answers.get(0).getText());
		assertEquals("Stored b.png: 300 bytes", answers.get(1).getText());
		assertFalse(Gui.changedOffEdt.contains(answers.get(0).getParent()));
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(stored.getRoot(), "a.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(stored.getRoot(), "b.png").toPath()));
	}

	@Test
	public void aRefusedFileStopsTheFilesAfterIt() throws Exception {
		// A file named taken.gif is already in the stored folder, so the server refuses the first
		// upload.
		Files.write(new File(stored.getRoot(), "taken.gif").toPath(), new byte[1]);
		clickUpload(file("taken.gif", 10), file("after.gif", 10));
		List<JLabel> answers = answersOnClose();
		assertEquals(1, answers.size());
		assertTrue(answers.get(0).getText().contains(Messages.getString("UploadDialog.ERROR_RETURN_CODE")));
		// after.gif was never stored, so the refusal stopped the files that followed it.
		assertFalse(new File(stored.getRoot(), "after.gif").exists());
	}

	@Test(timeout = 60000)
	public void anAbortTakenBackLetsTheNextFileGoAndAnErrorStatusStopsTheClock() throws Exception {
		final CountDownLatch reached = new CountDownLatch(1), letGo = new CountDownLatch(1);
		HttpServer held = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		held.createContext("/", e -> { // holds the first answer until let go, then answers 500
			e.getRequestBody().readAllBytes();
			// Only the first request finds the latch still counting, so it is answered 200 and any
			// later one 500; -1 sends no body.
			boolean first = reached.getCount() > 0;
			reached.countDown();
			try {
				letGo.await();
			} catch (InterruptedException ie) {
			}
			e.sendResponseHeaders(first ? 200 : 500, -1);
			e.close();
		});
		held.start();
		// Set after app was built in start(), so this test counts on post-url being read when the
		// upload begins.
		System.setProperty("post-url", "http://localhost:" + held.getAddress().getPort() + "/upload");
		clickUpload(file("e.jpg", 10), file("f.jpg", 10));
		reached.await();
		final UploadDialog dialog = Gui.window(UploadDialog.class, d -> true);
		edt(() -> {
			button(dialog, "UploadDialog.BUTTON_ABORT").doClick();
			// Abort and then its cancel, in one event-thread task, while the server holds the
			// first request.
			button(dialog, "UploadDialog.BUTTON_ABORT_CANCEL").doClick();
		});
		letGo.countDown();
		JDialog error = Gui.messageDialog(Messages.getString("UploadDialog.ERROR_UPLOADING"));
		// A label that still reads stopped after the 1.5 s wait shows that the time spent is no
		// longer updated once the error is shown.
		edt(() -> dialog.uploadTimeSpentLabel.setText("stopped"));
		Thread.sleep(1500);
		assertEquals("stopped", dialog.uploadTimeSpentLabel.getText());
		error.dispose();
		// Only e.jpg's answer is listed, because the 500 for f.jpg ends the run.
		assertEquals(1, answersOnClose().size());
		held.stop(0);
	}

	@Test
	public void anEmptySelectionOrAnUnreachableServerShowsAMessage() throws Exception {
		clickUpload();
		Gui.messageDialog(Messages.getString("JavaUpload.ERROR_UPLOAD_NO_FILE_SELECTED")).dispose();

		// Binding and then closing a socket gives a port that nothing listens on, so the
		// connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("post-url", "http://localhost:" + closed.getLocalPort() + "/upload");
		}
		clickUpload(file("c.jpg", 10));
		Gui.messageDialog(Messages.getString("UploadDialog.ERROR_UPLOADING")).dispose();
		// The upload dialog still reaches Close, with no answers listed.
		assertEquals(0, answersOnClose().size());
	}
}
