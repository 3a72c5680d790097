/*
 * Shows a thumbnail of at most 128 pixels on a side for the file last passed to showFile, loading
 * it on a background thread. Each call interrupts the previous thread and replaces
 * thumbnailingThread. display then runs on the event thread and changes the panel only if its
 * thread is still the current one, so results from superseded loads are dropped.
 */
package honk.javaupload;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Preview extends JPanel {

	private static final long serialVersionUID = -5126157718969987503L;
	Thread thumbnailingThread;
	
	public Preview() {
		this.setMinimumSize(new Dimension(128, 128));
		this.setMaximumSize(new Dimension(128, 128));
		this.setPreferredSize(new Dimension(128, 128));
		this.setBackground(Color.WHITE);
	}
	
	public synchronized void showFile(final File file) {
		if (thumbnailingThread != null) {
			// The interrupt does not stop the old load by itself; its results are discarded by the
			// identity check in display.
			thumbnailingThread.interrupt();
		}
		
		thumbnailingThread = new Thread() {
			public void run() {
				// clean up old image
				display(this, new JLabel(Messages.getString("Preview.LOADING")));
				
				try {
					BufferedImage bi = ImageIO.read(file);
	
					// no image, file is not an image
					if (bi == null) {
						// ImageIO.read returns null when no reader recognizes the format, so a
						// file that is not an image just clears the panel.
						display(this, null);
						return;
					}
	
					// scale image to max 128 width / height
					Image outImg;
					// An image wider than tall fixes its width at 128 and lets the height follow
					// the ratio, so 400x200 becomes 128x64. A 200x400 or a square 300x300 image
					// takes the else branch and gets height 128 (64x128 and 128x128).
					if ((float) bi.getWidth() / bi.getHeight() > 1f) {
						outImg = bi.getScaledInstance(128, -1, Image.SCALE_SMOOTH);
					} else {
						outImg = bi.getScaledInstance(-1, 128, Image.SCALE_SMOOTH);
					}
					ImageIcon icon = new ImageIcon(outImg);
					if (!this.isInterrupted()) {
						display(this, new JLabel(icon));
					} else {
						// A superseded thread only refreshes the panel instead of adding its
						// image.
						Preview.this.revalidate();
						Preview.this.repaint();
					}
				} catch (IOException e) {
					// error loading image
					display(this, null);
				}				
			}
		};
		
		thumbnailingThread.start();
	}

	// shows the label (or nothing) on the event thread, unless another file was chosen since
	void display(final Thread thread, final JLabel label) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (thread == thumbnailingThread) {
					clean();
					if (label != null)
						add(label);
				}
			}
		});
	}

	protected void clean() {
		this.removeAll();
		this.revalidate();
		this.repaint();
	}
}
