package honk.javaupload.filelist;

import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileSystemView;

/**
 * Draws each File in a list with its system icon and display name, building a new label on every
 * call.
 */
public class FileListRenderer implements ListCellRenderer {
    FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Get the icon and filename
        Icon icon = fileSystemView.getSystemIcon((File) value);
        // Every list value must be a File, or the cast throws.
        String text = fileSystemView.getSystemDisplayName((File) value);

        // Make and return the list item
        JLabel listItem = new JLabel(text, icon, JLabel.LEFT);
        // JLabel is transparent by default, so the selection background would not show.
        listItem.setOpaque(true);

        // Set proper foreground and background colours depending on
        // whether or not it is selected

        if (isSelected) {
            listItem.setBackground(list.getSelectionBackground());
            listItem.setForeground(list.getSelectionForeground());
        } else {
            listItem.setBackground(list.getBackground());
            listItem.setForeground(list.getForeground());
        }

        return listItem;
    }
}
