/*
 * Builds a temporary folder of images, text files, a hidden file and folders, opens a JavaUpload
 * window over it and checks the directory tree, the file list, the thumbnail preview, the add and
 * remove buttons and the help and about dialogs. start() gives each test a fresh folder and
 * window, and close() disposes the window. The helpers choose, listed and thumbnail drive the
 * tree, read the file list model and wait for the preview's background thread. UI changes go
 * through Gui.edt so that they run on the event thread.
 */
package honk.javaupload;

import static honk.javaupload.Gui.all;
import static honk.javaupload.Gui.button;
import static honk.javaupload.Gui.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import honk.javaupload.directorytree.DirectoryNode;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;
	private JavaUpload app;
	private JList selection;

	@Before
	public void start() throws Exception {
		Gui.setProperties("http://localhost/upload");
		// Canonical, so that it equals by path the File objects the tree holds after walking down
		// from the file-system roots, even when the temporary folder is reached through a link.
		dir = tmp.getRoot().getCanonicalFile();
		// The two images differ in shape: 256x64 is wide and 32x64 is tall; the GIF's upper-case
		// extension is still expected in the file list.
		ImageIO.write(new BufferedImage(256, 64, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "a.png"));
		ImageIO.write(new BufferedImage(32, 64, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, "b.GIF"));
		// A .jpg holding text, a .txt and a dot-named .png; of these only notimage.jpg is expected
		// among the listed files.
		for (String text : new String[] { "notimage.jpg", "c.txt", ".hidden.png" })
			Files.write(new File(dir, text).toPath(), "text".getBytes());
		// 2000 bytes, as large as the max-size setting of 2000; it is left out of the expected
		// list.
		Files.write(new File(dir, "big.jpg").toPath(), new byte[2000]);
		// Created out of order, with a hidden folder and a folder named like an image; the tree is
		// expected to show d.jpg, sub1 and sub2, and d.jpg never appears among the files.
		for (String folder : new String[] { "sub2", "sub1", ".hidden", "d.jpg" })
			new File(dir, folder).mkdir();
		app = new JavaUpload();
		// The first JList inside the selection panel holds the files chosen for upload.
		selection = all(app.selectionView, JList.class).get(0);
	}

	@After
	public void close() {
		app.dispose();
	}

	// walks the tree from the file-system root down to the folder and selects it
	private DirectoryNode choose(File folder) throws Exception {
		final JTree tree = all(app.directoryView, JTree.class).get(0);
		List<File> chain = new ArrayList<File>();
		// Prepending builds the chain from the file-system root down to folder, e.g. /, /tmp,
		// /tmp/x for /tmp/x.
		for (File f = folder; f != null; f = f.getParentFile())
			chain.add(0, f);
		// The model root sits above the file-system roots, so the first chain entry is looked up
		// among its children.
		TreePath path = new TreePath(tree.getModel().getRoot());
		for (File f : chain) {
			DirectoryNode node = (DirectoryNode) path.getLastPathComponent();
			// If no child matches, path stays where it is and the assertion below fails.
			for (int i = 0; i < node.getChildCount(); i++)
				if (f.equals(((DirectoryNode) node.getChildAt(i)).getFile()))
					path = path.pathByAddingChild(node.getChildAt(i));
		}
		final TreePath chosen = path;
		edt(() -> tree.setSelectionPath(chosen));
		DirectoryNode node = (DirectoryNode) chosen.getLastPathComponent();
		assertEquals(folder, node.getFile());
		// Asks the renderer for the selected node's cell and checks that it shows just the
		// folder's name, not its full path.
		JLabel drawn = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, true, false, false, 0, false);
		assertEquals(folder.getName(), drawn.getText());
		return node;
	}

	private List<Object> listed() {
		List<Object> files = new ArrayList<Object>();
		for (int i = 0; i < app.fileView.fileList.getModel().getSize(); i++)
			files.add(app.fileView.fileList.getModel().getElementAt(i));
		return files;
	}

	private Icon thumbnail() throws Exception {
		// join waits for the background thumbnail work to end, and the empty edt call then lets
		// queued event-thread work run before the preview is read.
		app.preview.thumbnailingThread.join();
		edt(() -> {}); // the thumbnail is put in place on the event thread
		List<JLabel> shown = all(app.preview, JLabel.class);
		// No label in the preview means no thumbnail, as for a file that is not an image.
		return shown.isEmpty() ? null : shown.get(0).getIcon();
	}

	@Test
	public void choosingAFolderShowsItsSortedSubfoldersAndListsItsUploadableFiles() throws Exception {
		DirectoryNode node = choose(dir);
		List<String> subfolders = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++)
			subfolders.add(((DirectoryNode) node.getChildAt(i)).getFile().getName());
		// Sorted by name, with .hidden left out and d.jpg shown as a folder.
		assertEquals(Arrays.asList("d.jpg", "sub1", "sub2"), subfolders);
		assertEquals(new HashSet<File>(Arrays.asList(new File(dir, "a.png"), new File(dir, "b.GIF"),
				new File(dir, "notimage.jpg"))), new HashSet<Object>(listed()));
	}

	@Test
	public void selectingAnImageShowsItsThumbnailAndAnyOtherFileNone() throws Exception {
		choose(dir);
		edt(() -> app.fileView.fileList.setSelectedValue(new File(dir, "a.png"), false));
		Icon wide = thumbnail();
		// 256x64 is halved to 128x32, and 32x64 below is doubled to 64x128: the longer side ends
		// at 128 and the shape is kept.
		assertEquals(128, wide.getIconWidth());
		assertEquals(32, wide.getIconHeight());

		app.selectionView.addFiles(new File[] { new File(dir, "b.GIF"), new File(dir, "notimage.jpg") });
		edt(() -> selection.setSelectedIndex(0));
		Icon tall = thumbnail();
		assertEquals(64, tall.getIconWidth());
		assertEquals(128, tall.getIconHeight());
		edt(() -> selection.setSelectedIndex(1));
		// notimage.jpg has an image ending but text content, so no thumbnail is expected.
		assertEquals(null, thumbnail());
		// The preview must have gained or lost its label only on the event thread.
		assertFalse(Gui.changedOffEdt.contains(app.preview));
	}

	@Test
	public void addButtonAndDoubleClickAddTheSelectedFiles() throws Exception {
		choose(dir);
		final JList files = app.fileView.fileList;
		edt(() -> {
			// Two files go in by the Add button and the third by a double click, so all listed
			// files should end up in the selection in list order.
			files.setSelectedIndices(new int[] { 0, 1 });
			button(app, "JavaUpload.BUTTON_ADD").doClick();
		});
		edt(() -> {
			files.setSelectedIndex(2);
			Rectangle cell = files.getCellBounds(2, 2);
			// A click count of 2 inside the third cell's bounds makes this a double click.
			files.dispatchEvent(new MouseEvent(files, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 2, false));
		});
		assertEquals(listed(), app.selectionView.getFiles());
	}

	@Test
	public void removeSelectedTakesOneOrSeveralEntriesAndRemoveAllEmpties() throws Exception {
		// The files need not exist, because the selection list only holds File entries.
		File[] f = { new File("1.png"), new File("2.png"), new File("3.png"), new File("4.png") };
		app.selectionView.addFiles(f);
		edt(() -> {
			// Removing indices 0 and 2 leaves 2.png and 4.png; index 1 then removes 4.png.
			selection.setSelectedIndices(new int[] { 0, 2 });
			button(app, "JavaUpload.BUTTON_REMOVE_SELECTED").doClick();
		});
		assertEquals(Arrays.asList(f[1], f[3]), app.selectionView.getFiles());
		edt(() -> {
			selection.setSelectedIndex(1);
			button(app, "JavaUpload.BUTTON_REMOVE_SELECTED").doClick();
		});
		assertEquals(Arrays.asList(f[1]), app.selectionView.getFiles());
		edt(() -> button(app, "JavaUpload.BUTTON_REMOVE_ALL").doClick());
		assertEquals(0, app.selectionView.getFiles().size());
	}

	@Test
	public void helpOpensTheHelpText() throws Exception {
		// edt is enough here because the test goes on only after the click has returned, and then
		// polls for a dialog that shows the help text.
		edt(() -> button(app, "JavaUpload.HELP").doClick());
		final String help = Messages.getString("JavaUpload.HELP_CONTENT");
		Gui.window(JDialog.class, d -> all(d, JLabel.class).stream().anyMatch(l -> help.equals(l.getText()))).dispose();
	}

	@Test
	public void aboutOpensAModalDialogWithLogoAndVersion() throws Exception {
		// invokeLater because the About dialog is modal: opening it from inside the click would
		// keep invokeAndWait waiting until the dialog closed.
		SwingUtilities.invokeLater(() -> button(app, "JavaUpload.BUTTON_ABOUT").doClick());
		final String title = Messages.getString("JavaUpload.ABOUT_TITLE");
		JDialog about = Gui.window(JDialog.class, d -> title.equals(d.getTitle()));
		assertTrue(about.isModal());
		List<JLabel> labels = all(about, JLabel.class);
		// The first label in pre-order must carry an icon of positive width, the logo.
		assertTrue(labels.get(0).getIcon().getIconWidth() > 0);
		final String version = Messages.getString("JavaUpload.ABOUT_VERSION_VALUE");
		assertTrue(labels.stream().anyMatch(l -> version.equals(l.getText())));
		about.dispose();
	}
}
