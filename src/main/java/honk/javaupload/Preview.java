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
			thumbnailingThread.interrupt();
			thumbnailingThread.stop();
		}
		
		thumbnailingThread = new Thread() {
			public void run() {
				// clean up old image
				Preview.this.clean();
				Preview.this.add(new JLabel(Messages.getString("Preview.LOADING")));
				Preview.this.revalidate();
				
				BufferedImage bi;
				try {
					bi = ImageIO.read(file);
	
					// no image, file is not an image
					if (bi == null) {
						Preview.this.clean();
						return;
					}
	
					// scale image to max 128 width / height
					Image outImg;
					if ((((float) bi.getWidth()) / ((float) bi.getHeight()) > 1f)) {
						outImg = bi.getScaledInstance(128, -1, Image.SCALE_SMOOTH);
					} else {
						outImg = bi.getScaledInstance(-1, 128, Image.SCALE_SMOOTH);
					}
					ImageIcon icon = new ImageIcon(outImg);
					if (!this.isInterrupted()) {
						Preview.this.removeAll();
						Preview.this.add(new JLabel(icon));
						Preview.this.revalidate();
						Preview.this.repaint();
					} else {
						Preview.this.revalidate();
						Preview.this.repaint();
					}
				} catch (IOException e) {
					// error loading image
					Preview.this.clean();
				}				
			}
		};
		
		thumbnailingThread.start();
	}

	protected void clean() {
		this.removeAll();
		this.revalidate();
		this.repaint();
	}
}
