/*
 * Starts the upload tool once the required system properties are present and max-size parses as a
 * number, then builds the main window. The window wires four panels that share one Preview: the
 * directory tree drives the file list, and the file list and the selection list both show their
 * lead item in the preview. The buttons beneath move files into or out of the selection list,
 * start the upload dialog with a copy of that list, or open the help and about dialogs.
 */
package honk.javaupload;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class JavaUpload extends JFrame {

	private static final long serialVersionUID = -7596075479939977216L;
	Preview preview;
	SelectionView selectionView;
	FileView fileView;
	DirectoryView directoryView;

	/**
	 * Required properties are checked in a fixed order. The first missing one shows a modal error
	 * dialog that blocks until it is dismissed, after which the process exits with status -1
	 * before any window is built.
	 */
	public static void main(String[] args) {

		/*
		 * check if all required properties are set
		 */
		if (System.getProperty("user-id") == null) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("JavaUpload.ERROR_NO_IDENT"),
					Messages.getString("JavaUpload.ERROR"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if (System.getProperty("post-id-name") == null) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("JavaUpload.ERROR_NO_IDENT_POST"),
					Messages.getString("JavaUpload.ERROR"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if (System.getProperty("post-url") == null) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("JavaUpload.ERROR_NO_URL"),
					Messages.getString("JavaUpload.ERROR"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if (System.getProperty("post-name") == null) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("JavaUpload.ERROR_NO_POST"),
					Messages.getString("JavaUpload.ERROR"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if (System.getProperty("allowed-files") == null) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("JavaUpload.ERROR_NO_EXTENSIONS"),
					Messages.getString("JavaUpload.ERROR"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if (System.getProperty("max-size") == null) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("JavaUpload.ERROR_NO_MAX"),
					Messages.getString("JavaUpload.ERROR"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		// max-size must be a long number
		try {
			// This parse only validates the value; FileView parses it again on each directory
			// change. A value such as 10k fails here, and the parser's message is appended to the
			// error text.
			Long.parseLong(System.getProperty("max-size"));
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(
					null,
					Messages.getString("JavaUpload.ERROR_INVALID_MAX")
							+ nfe.getMessage(),
					Messages.getString("JavaUpload.ERROR"),
					JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}

		// The constructor builds and shows the frame itself, so no reference to the instance is
		// kept.
		new JavaUpload();
	}

	public JavaUpload() {
		super(Messages.getString("JavaUpload.TITLE"));
		// Closing the main window ends the whole process.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel upperPanel = new JPanel();
		JPanel lowerPanel = new JPanel();
		JPanel lowerInnerPanel = new JPanel();

		// Creation order follows the constructor arguments. SelectionView and FileView need the
		// Preview, FileView also needs the SelectionView, and DirectoryView needs the FileView.
		preview = new Preview();
		selectionView = new SelectionView(preview);
		fileView = new FileView(preview, selectionView);
		directoryView = new DirectoryView(fileView);

		JPanel buttonPanel = getButtonPanel();

		// setup main panel
		this.getContentPane().setLayout(new BorderLayout());
		// The center area holds the directory tree west of the file list. The south area holds the
		// selection list with the preview to its east, and the button row beneath both.
		this.getContentPane().add(upperPanel, BorderLayout.CENTER);
		this.getContentPane().add(lowerPanel, BorderLayout.SOUTH);

		// upper part
		upperPanel.setLayout(new BorderLayout());
		upperPanel.add(directoryView, BorderLayout.WEST);
		upperPanel.add(fileView, BorderLayout.CENTER);

		// lower part
		lowerInnerPanel.setLayout(new BorderLayout());
		lowerInnerPanel.add(selectionView, BorderLayout.CENTER);
		lowerInnerPanel.add(new JScrollPane(preview), BorderLayout.EAST);

		// add button panel
		lowerPanel.setLayout(new BorderLayout());
		lowerPanel.add(lowerInnerPanel, BorderLayout.CENTER);
		lowerPanel.add(buttonPanel, BorderLayout.SOUTH);

		this.setSize(800, 600);
		this.setVisible(true);
	}
	
	/**
	 * Builds the row of six buttons. Each listener only delegates to a view or a dialog method, so
	 * the order of the add calls is simply the display order.
	 */
	private JPanel getButtonPanel() {
		
		JPanel buttonPanel = new JPanel();
		JButton addBT = new JButton(Messages.getString("JavaUpload.BUTTON_ADD"));
		JButton uploadBT = new JButton(Messages.getString("JavaUpload.BUTTON_UPLOAD"));
		JButton removeSelectedBT = new JButton(Messages.getString("JavaUpload.BUTTON_REMOVE_SELECTED"));
		JButton removeAllBT = new JButton(Messages.getString("JavaUpload.BUTTON_REMOVE_ALL"));
		JButton helpBT = new JButton(Messages.getString("JavaUpload.HELP"));
		JButton aboutBT = new JButton(Messages.getString("JavaUpload.BUTTON_ABOUT"));
		
		addBT.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Same effect as a double click in the file list: the files selected there are
				// appended to the upload selection.
				JavaUpload.this.selectionView.addFiles(fileView.getSelectedFiles());
			}
			
		});
		uploadBT.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				upload();
			}
			
		});
		
		removeSelectedBT.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				selectionView.removeFile();
			}
		});
		
		removeAllBT.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				JavaUpload.this.selectionView.removeAllFiles();
			}
				
		});
		
		helpBT.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				showHelpDialog();
			}
		});

		aboutBT.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				showAboutDialog();
			}
			
		});
		
		buttonPanel.add(addBT);
		buttonPanel.add(uploadBT);
		buttonPanel.add(removeSelectedBT);
		buttonPanel.add(removeAllBT);
		buttonPanel.add(helpBT);
		buttonPanel.add(aboutBT);
		
		return buttonPanel;
		
	}
	
	/**
	 * Opens a non-modal dialog with no owner window, so it can stay open beside the main frame
	 * while the user keeps working.
	 */
	protected void showHelpDialog() {
		
		JDialog helpDialog = new JDialog();
		JPanel helpPanel = new JPanel(new BorderLayout());
		helpPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
		helpPanel.add(
				new JLabel(Messages.getString("JavaUpload.HELP_CONTENT")),
				BorderLayout.CENTER);
		helpDialog.getContentPane().add(helpPanel);
		helpDialog.pack();
		helpDialog.setVisible(true);
	}

	/**
	 * Shows selected files to user for review and then uploads them
	 */
	private void upload() {
		List files = selectionView.getFiles();
		// An empty selection only shows an information message, and no upload dialog is created.
		if (files.size() == 0) {
			JOptionPane.showMessageDialog(this, Messages
					.getString("JavaUpload.ERROR_UPLOAD_NO_FILE_SELECTED"),
					Messages.getString("JavaUpload.ERROR"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The dialog receives the new list built by getFiles, so later edits to the selection list
		// do not change what it was given.
		JDialog dialog = new UploadDialog(this, files);
		dialog.pack();
		dialog.setVisible(true);
	}

	protected void showAboutDialog() {
		// The dialog is modal and owned by the frame, so the main window is blocked until it
		// closes.
		JDialog aboutDialog = new JDialog(this, Messages.getString("JavaUpload.ABOUT_TITLE"), true);
		// The logo is looked up from the classpath root, so it must be packaged as
		// images/logo.png.
		URL url = this.getClass().getResource("/images/logo.png");
		Icon icon = new ImageIcon(url);
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		topPanel.add(new JLabel(icon));
		topPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		// Each caption added to the left column has its value added to the right column in the
		// same order, which keeps the two columns lined up row by row.
		leftPanel.add(new JLabel(Messages.getString("JavaUpload.ABOUT_VERSION")));
		rightPanel.add(new JLabel(Messages.getString("JavaUpload.ABOUT_VERSION_VALUE")));
		leftPanel.add(new JLabel(Messages.getString("JavaUpload.ABOUT_AUTHOR")));
		rightPanel.add(new JLabel("Alex \"Quill\" Sample"));
		leftPanel.add(new JLabel(Messages.getString("JavaUpload.ABOUT_COPYRIGHT")));
		rightPanel.add(new JLabel("Alex Sample 2005"));
		leftPanel.add(new JLabel(Messages.getString("JavaUpload.ABOUT_HOMEPAGE")));
		rightPanel.add(new JLabel(Messages.getString("JavaUpload.ABOUT_HOMEPAGE_VALUE")));
		
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(leftPanel, BorderLayout.WEST);
		bottomPanel.add(rightPanel, BorderLayout.EAST);
		
		// BoxLayout is bound to the container passed to it, so it must be built for the same
		// content pane it is set on.
		BoxLayout bl = new BoxLayout(aboutDialog.getContentPane(), BoxLayout.Y_AXIS);
        aboutDialog.getContentPane().setLayout(bl);
		
		aboutDialog.getContentPane().add(topPanel);
		aboutDialog.getContentPane().add(bottomPanel);
		
		aboutDialog.pack();
		aboutDialog.setVisible(true);
	}
	
}
