/*
 * Shows the directory hierarchy as a single-selection tree in a scrolling panel and passes each
 * chosen directory on to the file list. The tree starts from a RootNode, and selecting any node
 * calls setDirectory on the given FileView with that node's file.
 */
package honk.javaupload;

import honk.javaupload.directorytree.DirectoryCellRenderer;
import honk.javaupload.directorytree.DirectoryNode;
import honk.javaupload.directorytree.RootNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

public class DirectoryView extends JPanel {

	private static final long serialVersionUID = 1722673857158041197L;
	private JTree directoryTree = new JTree(new RootNode());

	public DirectoryView(final FileView fileView) {
		directoryTree.setCellRenderer(new DirectoryCellRenderer());
		directoryTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		directoryTree.addTreeSelectionListener(new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent e) {
				Object[] path = e.getPath().getPath();
				// The last element of the selection path is the node just chosen; the cast assumes
				// every node in the tree model is a DirectoryNode.
				DirectoryNode node = (DirectoryNode) path[path.length - 1];
				File directory = node.getFile();
				
				if (directory == null) {
					// root node does not point to a real file
					if (!(node instanceof RootNode))
						new Exception().printStackTrace();
					return;
				}
				
				fileView.setDirectory(directory);
			}
		});
		// The preferred width of 200 sets the tree column's width when the panel sits at a
		// BorderLayout edge.
		this.setPreferredSize(new Dimension(200, 200));
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(directoryTree), BorderLayout.CENTER);
		this.setVisible(true);
	}

}
