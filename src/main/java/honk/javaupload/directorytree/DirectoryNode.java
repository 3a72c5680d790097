package honk.javaupload.directorytree;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Tree node for one directory, listing readable, non-hidden subdirectories on first use. Every
 * node counts as a non-leaf.
 */
public class DirectoryNode implements TreeNode {
    private File current;
    protected File[] subFolders = null;
    private TreeNode parent;
    private String name;

    /**
     * Only use this for RootNode!
     */
    protected DirectoryNode() {
        this.parent = null;
    }

    public DirectoryNode(TreeNode parent, File current) {
        this.parent = parent;
        this.current = current;
        this.name = current.getPath();
    }

    /**
     * Lists once; later calls reuse the array. Synchronized so two callers cannot both list.
     */
    private synchronized void getSubDirs() {
        if (subFolders == null) {
            subFolders = current.listFiles(
                    new FileFilter() {
                        public boolean accept(File file) {
                            if (file.isDirectory() && file.canRead() && !file.isHidden())
                                return true;
                            else
                                return false;
                        }
                    });
            // listFiles gives null on an I/O error or a non-directory; the empty array keeps this
            // node from listing again.
            if (subFolders == null) // we need to be able to keep  track of empty folders
                subFolders = new File[0];

            // Sorting by path keeps child indexes in the same order on every call.
            Arrays.sort(subFolders);
        }
    }

    // used by JTree
    public TreeNode getChildAt(int childIndex) {
        getSubDirs();
        return new DirectoryNode(this, subFolders[childIndex]);
    }

    // used by JTree
    public int getChildCount() {
        getSubDirs();
        return subFolders.length;
    }

    // used by JTree
    public TreeNode getParent() {
        return parent;
    }

    // used by JTree
    public int getIndex(TreeNode node) {
        getSubDirs();
        DirectoryNode dirNode = (DirectoryNode) node;
        for (int i = 0; i < subFolders.length; i++) {
            // Identity comparison: only a File taken from this array matches, as getChildAt
            // provides. An equal but distinct File gives -1.
            if (dirNode.getFile() == subFolders[i])
                return i;
        }
        return -1; // not a child of this node
    }

    public File getFile() {
        return current;
    }

    public boolean getAllowsChildren() {
        return true; // all directory nodes allow children, even if currently they don't
    }

    public boolean isLeaf() {
        return false; // all directory nodes can have children, making them not leafs
    }

    public Enumeration children() {
        getSubDirs();
        return Collections.enumeration(Arrays.asList(subFolders));
    }

    public String toString() {
        return name;
    }
}
