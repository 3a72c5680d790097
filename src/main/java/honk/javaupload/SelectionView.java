/*
 * Holds the files chosen for upload, filled and emptied through the main window's buttons and the
 * file list's double click. It uses the same preview rule as the file list, showing the lowest
 * selected file in the shared Preview whenever that file changes. getFiles hands out a copy of the
 * current entries.
 */
package honk.javaupload;

import honk.javaupload.filelist.FileListModel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectionView extends JPanel {

	private static final long serialVersionUID = 135781916110326426L;
	private JList fileList = new JList(new FileListModel());

	public SelectionView(final Preview preview) {
		fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		fileList.addListSelectionListener(new ListSelectionListener() {

			private File oldSel;

			public void valueChanged(ListSelectionEvent e) {
				// swallow events

				if (fileList.getSelectedIndex() == -1)
					return;
				File newSel = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
				if (oldSel != newSel) {
					oldSel = newSel;
					preview.showFile(newSel);
				}
			}

		});
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(fileList), BorderLayout.CENTER);
	}

	public void removeAllFiles() {
		FileListModel model = (FileListModel) fileList.getModel();
		model.removeAllElements();
		this.revalidate();
	}
	
	public void removeFile() {
		FileListModel model = (FileListModel) fileList.getModel();
		int[] selected = fileList.getSelectedIndices();
		if (selected.length == 0)
			return;
		// With several rows selected, the File objects are collected first and removed together,
		// because removing by index one at a time would shift the positions of the later rows.
		if (selected.length != 1) {
			List list = new ArrayList();
			for(int i = 0; i < selected.length; i++)
				list.add(model.getElementAt(selected[i]));
			model.removeAll(list);
		} else {
			model.remove(selected[0]);
		}
		this.revalidate();
	}

	public void addFiles(File[] files) {
		FileListModel model = (FileListModel) fileList.getModel();
		model.addElements(files);
		this.revalidate();
	}

	public List getFiles() {
		// The returned list is new and in display order, so changing it does not affect the model.
		List list = new ArrayList(fileList.getModel().getSize());
		for (int i = 0; i < fileList.getModel().getSize(); i++) {
			list.add(fileList.getModel().getElementAt(i));
		}
		return list;
	}
}
