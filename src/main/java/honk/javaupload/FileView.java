/*
 * Lists the readable, allowed files of one directory and feeds them to the preview and to the
 * upload selection. setDirectory rebuilds the list from the allowed-files and max-size system
 * properties on every call, so it throws if either property is missing. Choosing a new lead item
 * shows it in the Preview, and a double click copies every selected file to the SelectionView.
 */
package honk.javaupload;

import honk.javaupload.filelist.FileListModel;
import honk.javaupload.filelist.FileListRenderer;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileFilter;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileView extends JPanel {

	private static final long serialVersionUID = 579336542884823288L;
	JList fileList = new JList(new FileListModel());

	public FileView(final Preview preview, final SelectionView selectionView) {

		// setup file list
		fileList.setLayoutOrientation(JList.VERTICAL_WRAP);
		// Vertical wrap fills each column top to bottom and then starts a new column, with as many
		// rows as the visible height allows.
		fileList.setVisibleRowCount(-1); // use renderer prefs then
		fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		fileList.setCellRenderer(new FileListRenderer());

		fileList.addListSelectionListener(new ListSelectionListener() {

			private File oldSel;

			public void valueChanged(ListSelectionEvent e) {
				// swallow events

				if (fileList.getSelectedIndex() == -1)
					return;
				File newSel = (File) fileList.getModel().getElementAt(
						fileList.getSelectedIndex());
				// getSelectedIndex gives the lowest selected index, so the preview reloads only
				// when that first item is a different File object. An empty selection returns
				// early and leaves oldSel unchanged, so selecting the same file again afterwards
				// does not reload it.
				if (oldSel != newSel) {
					oldSel = newSel;
					preview.showFile(newSel);
				}
			}

		});

		MouseListener mouseListener = new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {
					int index = fileList.locationToIndex(e.getPoint());
					if (index != -1) {
						// The click must land on a cell, but all currently selected files are
						// added, not only the clicked one.
						selectionView.addFiles(getSelectedFiles());
					}
				}
			}
		};

		fileList.addMouseListener(mouseListener);

		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(fileList), BorderLayout.CENTER);
	}

	public void setDirectory(File dir) {
		final String[] extensions = System.getProperty("allowed-files")
				.toLowerCase().split(" ");
		// The size check below is strict: with max-size 1000, a 999-byte file passes and a
		// 1000-byte file is dropped.
		final long maximumSize = Long.parseLong(System.getProperty("max-size"));

		FileListModel model = (FileListModel) fileList.getModel();
		File[] allFiles = dir.listFiles(new FileFilter() {

			public boolean accept(File file) {
				// no folders, unreadable, hidden, larger then max-size-value
				if (!file.isFile() || !file.canRead() || file.isHidden()
						|| file.length() >= maximumSize)
					return false;

				// check file extension
				String fileName = file.getName().toLowerCase();
				// Extensions are compared in lower case against the end of the name, so "jpg"
				// accepts "photo.JPG".
				for (int i = 0; i < extensions.length; i++)
					if (fileName.endsWith(extensions[i]))
						return true;
				return false;
			}

		});

		// Old entries are cleared before the filtered files go in, so the list never mixes two
		// directories.
		model.removeAllElements();
		model.addElements(allFiles);
		this.revalidate();
	}

	public File[] getSelectedFiles() {
		Object[] selected = fileList.getSelectedValues();
		File[] selectedFiles = new File[selected.length];
		for (int i = 0; i < selected.length; i++)
			selectedFiles[i] = (File) selected[i];

		return selectedFiles;
	}
}
