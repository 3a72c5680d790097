/*
 * Uploads a list of files one after another to a server as multipart POST requests on a background
 * thread, inside a modal dialog that shows per-file and total progress, speed and time estimates.
 * The constructor builds the labels, progress bar, buttons and result list, then starts the upload
 * thread. That thread sums the file sizes, then for each file waits while paused, calls upload,
 * and appends the returned text to the result list. The pause and abort buttons reach the thread
 * only through the shared paused and aborted flags and an interrupt. Worker threads change
 * components only through setText and setProgress, and when the loop ends the abort button becomes
 * a close button.
 */
package honk.javaupload;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UploadDialog extends JDialog {
	private static final long serialVersionUID = -3060264485527726915L;
	private JLabel fileLabel;
	private JLabel fileSizeLabel;
	private JLabel uploadSpeedLabel; 
	JLabel uploadTimeSpentLabel; 
	private JLabel uploadEstimatedLabel;
	JLabel statusLabel;
	JLabel totalSpentLabel;
	private JLabel totalEstimatedLabel;
	JProgressBar overallJPB;
	private JButton abortBT;
	JButton pauseBT;
	JPanel resultList;
	
	/**
	 * Read from system properties when the dialog is built; upload joins them into
	 * post-url?post-id-name=user-id, and post-name becomes the form field name of each file part.
	 */
	private String url = System.getProperty("post-url");
	private String postName = System.getProperty("post-name");
	private String userID = System.getProperty("user-id");
	private String postIDName = System.getProperty("post-id-name");
	
	/**
	 * Written by the button handlers on the event thread and read by the upload thread.
	 */
	boolean paused = false;
	/**
	 * upload also sets this when the server response contains the error marker, which stops the
	 * loop after that file.
	 */
	boolean aborted = false; // also used when error received
	private Thread uploadThread;
	
	/**
	 * Time-weighted average speed in bytes per second over finished files; it stays zero until the
	 * first file completes, and while it is zero no estimates are shown.
	 */
	private double uploadSpeed;
	/**
	 * Milliseconds spent on all completed files, used for the speed average and the running total
	 * time.
	 */
	long uploadTotalTime;	
	long totalFileSize;
	
	/**
	 * files must hold File objects; the bar runs from 0 to files.size() and counts finished files.
	 * Uploading starts at the end of this constructor, before the caller shows the dialog.
	 */
	public UploadDialog(JFrame owner, final List files) {
		super(owner, Messages.getString("UploadDialog.TITLE"), true);
		// The window can only be closed through the button that makeCloseButton installs after the
		// uploads end.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		fileLabel = new JLabel(Messages.getString("UploadDialog.FILE")+": ");
		fileSizeLabel = new JLabel(Messages.getString("UploadDialog.FILE_SIZE")+": ");
		uploadSpeedLabel = new JLabel(Messages.getString("UploadDialog.UPLOAD_SPEED")+": "+Messages.getString("UploadDialog.UPLOAD_SPEED_NO_VALUE"));
		uploadTimeSpentLabel = new JLabel(Messages.getString("UploadDialog.TIME_SPENT")+": ");
		uploadEstimatedLabel = new JLabel(Messages.getString("UploadDialog.TIME_ESTIMATED")+": "+Messages.getString("UploadDialog.NOT_AVAILABLE_YET"));
		statusLabel = new JLabel(Messages.getString("UploadDialog.STATE")+": "+Messages.getString("UploadDialog.STATE_IDLE"));
		totalSpentLabel = new JLabel(Messages.getString("UploadDialog.TOTAL_TIME_SPENT")+": ");
		totalEstimatedLabel = new JLabel(Messages.getString("UploadDialog.TOTAL_TIME_ESTIMATED")+": "+Messages.getString("UploadDialog.NOT_AVAILABLE_YET"));
		overallJPB = new JProgressBar(0, files.size());
		overallJPB.setPreferredSize(new Dimension(350, 25));
		overallJPB.setBorder(new EmptyBorder(5, 10, 5, 10));
		overallJPB.setStringPainted(true);
		resultList = new JPanel();
		resultList.setLayout(new BoxLayout(resultList, BoxLayout.Y_AXIS));
		JPanel buttonPanel = new JPanel(new FlowLayout());
		abortBT = new JButton(Messages.getString("UploadDialog.BUTTON_ABORT"));
		pauseBT = new JButton(Messages.getString("UploadDialog.BUTTON_PAUSE"));
		buttonPanel.add(abortBT);
		buttonPanel.add(pauseBT);
		abortBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A first click sets aborted and interrupts the thread; a second click takes the
				// abort back, and the upload loop later clears the leftover interrupt.
				aborted = !aborted;
				if (aborted) {
					// The interrupt ends a paused wait at once, and together with aborted makes
					// upload stop after its next buffer write.
					uploadThread.interrupt();
					abortBT.setText(Messages.getString("UploadDialog.BUTTON_ABORT_CANCEL"));					
				} else {
					abortBT.setText(Messages.getString("UploadDialog.BUTTON_ABORT"));
				}
			}
		});
		pauseBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pausing only takes effect between files, since upload never reads this flag.
				paused = !paused;
				if (paused) {
					pauseBT.setText(Messages.getString("UploadDialog.BUTTON_PAUSE_UNPAUSE"));
				} else {
					pauseBT.setText(Messages.getString("UploadDialog.BUTTON_PAUSE"));
				}
			}
		});
		Container content = getContentPane();
		BoxLayout boxLayout = new BoxLayout(content, BoxLayout.Y_AXIS);
		content.setLayout(boxLayout);
		JPanel panel = new JPanel(new BorderLayout());
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
		textPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
		panel.add(textPanel, BorderLayout.WEST);
		textPanel.add(fileLabel);
		textPanel.add(fileSizeLabel);
		textPanel.add(new JLabel(" "));
		textPanel.add(uploadSpeedLabel);
		textPanel.add(uploadTimeSpentLabel);
		textPanel.add(uploadEstimatedLabel);
		textPanel.add(new JLabel(" "));
		textPanel.add(statusLabel);
		textPanel.add(totalSpentLabel);
		textPanel.add(totalEstimatedLabel);
		textPanel.add(new JLabel(" "));
		content.add(panel);
		content.add(overallJPB);
		content.add(buttonPanel);
		content.add(new JLabel(" "));
		final JScrollPane jsp = new JScrollPane(resultList);
		// Every viewport change scrolls to the bottom so the newest response stays in view.
		jsp.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jsp.getVerticalScrollBar().setValue(jsp.getVerticalScrollBar().getMaximum());
			}
		});
		jsp.setPreferredSize(new Dimension(450, 170));
		content.add(jsp);
		startUploads(files);
	}

	private void startUploads(final List files) {
		uploadThread = new Thread() {
			@Override
			public void run() {
				// A file that does not exist adds 0, as File.length returns 0 for it.
				for (int i = 0; i < files.size(); i++) {
					totalFileSize += ((File)files.get(i)).length();
				}
				try {
					for (int i = 0; i < files.size(); i++) {
						// Before file i starts the bar shows i finished files, e.g. 2 of 5 before
						// the third.
						setProgress(i);
						repaint();
						// Polls every 100 ms; an abort interrupts sleep, which throws
						// InterruptedException and skips all remaining files.
						while (paused && !isInterrupted()) {
							setText(statusLabel, Messages.getString("UploadDialog.STATE")+": "+Messages.getString("UploadDialog.STATE_PAUSED"));
							sleep(100);
						}
						setText(statusLabel, Messages.getString("UploadDialog.STATE")+": "+Messages.getString("UploadDialog.STATE_IDLE"));
						// Returns the server response or the abort message; an IOException leaves
						// the loop and shows an error dialog.
						final String serverResponse = upload((File)files.get(i));
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								resultList.add(new JLabel(serverResponse));
								resultList.revalidate();
							}
						});
						if (aborted) {
							break;
						} else {
							interrupted(); // clears the flag of an abort that was taken back
							setProgress(i + 1);
						}
					}
				} catch (IOException ioe) {
					JOptionPane.showMessageDialog(null, Messages.getString("UploadDialog.ERROR_UPLOADING") + "\n" + ioe.getMessage(), Messages.getString("UploadDialog.ERROR"), JOptionPane.ERROR_MESSAGE);
				} catch (InterruptedException ie) {
					// aborted while paused
				}
				// Runs after a normal end, a break, an IOException or an interrupt alike.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						pauseBT.setEnabled(false);
						makeCloseButton();
					}
				});
			}
		};
		uploadThread.start();
	}

	// Swing's components are changed on the event thread only, not by the upload and timer threads
	final void setText(final JLabel label, final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setText(text);
			}
		});
	}

	final void setProgress(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				overallJPB.setValue(value);
			}
		});
	}
	

	final void makeCloseButton() {
		abortBT.setText(Messages.getString("UploadDialog.BUTTON_ABORT_CLOSE"));
		// Index 0 is the abort toggle, the only listener added to this button before now.
		abortBT.removeActionListener(abortBT.getActionListeners()[0]);
		abortBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				UploadDialog.this.dispose();
			}
		});
	}
	
	final String upload(File file) throws IOException {
		setText(statusLabel, Messages.getString("UploadDialog.STATE")+": "+Messages.getString("UploadDialog.STATE_CONNECTING"));
		setText(fileLabel, Messages.getString("UploadDialog.FILE")+": "+file.getPath());
		setText(fileSizeLabel, Messages.getString("UploadDialog.FILE_SIZE")+": "+formatBytes(file.length()));
		String lineEnd = "\r\n";
		URL url = new URL(this.url+"?"+postIDName+"="+userID);
		HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
		httpCon.setDoOutput(true);
		httpCon.setRequestMethod("POST");
		httpCon.setUseCaches(false);
		httpCon.setRequestProperty("Connection", "Keep-Alive");
		httpCon.setRequestProperty("Content-Type", "multipart/form-data;boundary=********************");
		httpCon.setChunkedStreamingMode(0); // sends the file while it is read, in chunks of the default size
		DataOutputStream dos = new DataOutputStream(httpCon.getOutputStream());
	    dos.writeBytes("--********************"+lineEnd);
	    // The blank line that follows these headers starts the file bytes; the boundary matches
	    // the one declared in Content-Type.
	    dos.writeBytes("Content-Disposition: form-data; name=\""+postName+"\"; filename=\""+file.getName()+"\""+lineEnd+lineEnd);
	    byte[] buffer = new byte[1024];
	    FileInputStream fileInputStream = new FileInputStream(file);
	    final long startTime = System.currentTimeMillis();
	    setText(statusLabel, Messages.getString("UploadDialog.STATE")+": "+Messages.getString("UploadDialog.STATE_UPLOADING"));
	    // Refreshes the time labels each second; the total adds earlier files, so 5 s now plus
	    // 12000 ms before shows 0:00:17.
	    final Thread timerUpdateThread = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					long timediff = (System.currentTimeMillis() - startTime) / 1000;
					setText(uploadTimeSpentLabel, Messages.getString("UploadDialog.TIME_SPENT")+": " +formatTime(timediff));
					setText(totalSpentLabel, Messages.getString("UploadDialog.TOTAL_TIME_SPENT")+": " +formatTime(timediff + uploadTotalTime / 1000));
				}
			}
		};
		timerUpdateThread.start();
		try {
			// Uses the average from earlier files, so the first file shows no estimate; 2,000,000
			// bytes at 100,000 B/s gives 20 s, shown as 0:00:20. The total estimate is for the
			// whole batch size.
			if (uploadSpeed != 0) {
				long est = (long) (file.length() / uploadSpeed);
				setText(uploadEstimatedLabel, Messages.getString("UploadDialog.TIME_ESTIMATED")+": "+formatTime(est));
				long totalEst = (long) (totalFileSize / uploadSpeed);
				setText(totalEstimatedLabel, Messages.getString("UploadDialog.TOTAL_TIME_ESTIMATED")+": "+formatTime(totalEst));
			}
			while (true) {
				int bytesRead;
				if ((bytesRead = fileInputStream.read(buffer, 0, buffer.length)) > 0) {
					dos.write(buffer, 0, bytesRead);
					// Both must hold: an abort that was taken back leaves aborted false, so the
					// file continues. The check comes after a write, so up to 1024 more bytes go
					// out.
					if (aborted && Thread.currentThread().isInterrupted()) {
						fileInputStream.close();
						dos.close();
						timerUpdateThread.interrupt();
						return Messages.getString("UploadDialog.TRANSFER_ABORT");
					}
				} else {
					break;
				}			
			}
			fileInputStream.close();
		    // Ends the file part and closes the multipart body with the final boundary.
		    dos.writeBytes(lineEnd);
		    dos.writeBytes("--********************--" + lineEnd);
			dos.flush();
			dos.close();
		    // The whole response is read and its lines joined without separators.
		    BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
		    StringBuffer strBuffer = new StringBuffer();
		    String str;
		    while ((str = br.readLine()) != null) {
		    	strBuffer.append(str);
		    }
		    br.close();
		    // The marker comes from the message bundle; setting aborted makes the loop stop after
		    // this file.
		    if (strBuffer.toString().contains(Messages.getString("UploadDialog.ERROR_RETURN_CODE"))) {
		    	aborted = true;
		    }
		    long currentTime = System.currentTimeMillis();
		    long timeSpent = currentTime - startTime;
		    // guards against division by zero
		    if (timeSpent != 0) {
			    // For example 1,048,576 bytes in 2000 ms gives 524,288 bytes per second.
			    double speed = (double)file.length() / timeSpent * 1000;
			    // Weights each speed by its time: 100,000 B/s over 3000 ms and 200,000 B/s over
			    // 1000 ms give 500,000,000 / 4000 = 125,000 B/s.
			    uploadSpeed = (uploadSpeed*uploadTotalTime+speed*timeSpent)/(uploadTotalTime + timeSpent);
			    setText(uploadSpeedLabel, Messages.getString("UploadDialog.UPLOAD_SPEED")+": " + formatBytes(uploadSpeed) + "/" + Messages.getString("UploadDialog.SECONDS"));
			    uploadTotalTime += timeSpent;
		    }
		    setText(statusLabel, Messages.getString("UploadDialog.STATE")+": "+Messages.getString("UploadDialog.STATE_IDLE"));
		    timerUpdateThread.interrupt();
		    return strBuffer.toString();
		} finally {
			fileInputStream.close();
			timerUpdateThread.interrupt();
		}
	}
	
	/**
	 * Picks the largest unit that keeps the number under 10 of the next unit: 5000 gives 5000.00
	 * bytes, 15,360 gives 15.00 kB.
	 */
	private String formatBytes(double val) {
		NumberFormat nf = new DecimalFormat("0.00");
		if (val < 10d * 1024) { // any less than 10 kB then we give in bytes
			return nf.format(val) + Messages.getString("UploadDialog.BYTE");
		}
		else if (val < 10d * 1024 * 1024) { // any less than 10 MB then we give in kB
			return nf.format(val / 1024) + Messages.getString("UploadDialog.KILOBYTE");
		} else if (val < 10d * 1024l * 1024l * 1024l) { // any less than 10 GB then we give in MB
			return nf.format(val / (1024 * 1024)) + Messages.getString("UploadDialog.MEGABYTE");
		}
		else { // otherwise in GB
			return nf.format(val / (1024 * 1024 * 1024)) + Messages.getString("UploadDialog.GIGABYTE");
		}
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds; 3725 gives 1 hour, then 125 left, 2 minutes,
	 * 5 seconds, shown as 1:02:05. Only minutes and seconds are padded to two digits.
	 */
	final String formatTime(long timeInSeconds) {
		NumberFormat nf = new DecimalFormat("00");
		long hours = timeInSeconds / 3600;
		timeInSeconds -= hours * 3600;
		long minutes = timeInSeconds / 60;
		timeInSeconds -= minutes * 60;
		long seconds = timeInSeconds;
		return hours + ":" + nf.format(minutes) + ":" + nf.format(seconds);
	}
}
