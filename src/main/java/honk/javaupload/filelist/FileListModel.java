/*
 * A Swing list model of File entries with bulk add and remove; removeAll drops the first equal
 * entry for each given file and skips files that are not in the list.
 */
package honk.javaupload.filelist;

import java.io.File;
import java.util.List;

import javax.swing.DefaultListModel;

public class FileListModel extends DefaultListModel {

	private static final long serialVersionUID = 2961393471232153215L;

	public void addElements(File[] files) {
		for (int i = 0; i < files.length; i++)
			addElement(files[i]);
	}

	public void removeAll(List files) {
		for (int i = 0; i < files.size(); i++)
			removeElement(files.get(i));
	}
}
