/*
 * Draws each directory tree node as a label showing the platform icon and display name of its
 * file, creating the label once per node and reusing it from a map afterwards.
 */
package honk.javaupload.directorytree;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.TreeCellRenderer;

public class DirectoryCellRenderer implements TreeCellRenderer {
    FileSystemView fileSystemView = FileSystemView.getFileSystemView();
    /**
     * A list consulted only for its default selection colours, which are applied to selected tree
     * rows.
     */
    JList colorList = new JList(); // we use this only for the selected/not selected colours

    HashMap cacheMap = new HashMap(); // rendered labels, keyed by node

    public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean isSelected,
            boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        JLabel renderedItem;

        JLabel cachedItem = (JLabel) cacheMap.get(value);
        if (cachedItem != null) {
            renderedItem = cachedItem;
        } else {
            // The root node has no file, so it gets a blank label that is never cached.
            if (value instanceof RootNode)
                return new JLabel();
            File f = ((DirectoryNode) value).getFile();
            if (f == null)
                return new JLabel("null");
            Icon icon = fileSystemView.getSystemIcon(f);
            String text = fileSystemView.getSystemDisplayName(f);
            renderedItem = new JLabel(text, icon, JLabel.LEFT);
            renderedItem.setOpaque(true);
            cacheMap.put(value, renderedItem);
        }

        // Colours are set after the cache lookup because a reused label may still carry colours
        // from an earlier selected or unselected paint.
        if (isSelected) {
            renderedItem.setBackground(colorList.getSelectionBackground());
            renderedItem.setForeground(colorList.getSelectionForeground());
        } else {
            renderedItem.setBackground(tree.getBackground());
            renderedItem.setForeground(tree.getForeground());
        }
        return renderedItem;
    }
}
