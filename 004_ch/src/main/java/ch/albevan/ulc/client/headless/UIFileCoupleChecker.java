/*
 * Watches local files for content changes by polling Adler-32 checksums on a Swing timer and
 * reports them to the server-side peer. setServerFilesChecksumMap installs baseline checksums and
 * the watch list, then restarts the timer. Each tick runs compareCheckSum, which recomputes the
 * checksums, rebuilds the baseline and fires "returnFilesChecksums" with only the changed entries.
 * getFilesChecksums answers one-off requests through the same event.
 */
package ch.albevan.ulc.client.headless;

import com.solvozo.base.client.UIProxy;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;

import javax.swing.Timer;

public class UIFileCoupleChecker extends UIProxy {

	private static final Logger LOGGER = LogManager.getLogger(UIFileCoupleChecker.class.getName());
	/**
	 * Changed files from the latest tick, path to new checksum; it is cleared each tick and sent
	 * only if non-empty.
	 */
	private Map<String, Long> fileChecksumMap = new HashMap<String, Long>();
	/**
	 * Baseline checksums keyed by path; a watched file is checked only while its File.getPath()
	 * matches a key here.
	 */
	private Map<String, Long> fServerFilesChecksumMap = new HashMap<String, Long>();
	private Map<String, Long> tempServerCheckSums = new HashMap<String, Long>();
	private List<File> fEditedFiles = new ArrayList<File>();
	private int checkPeriod = 3000;
	private Timer fTimer;
	
	@Override
	protected Object createBasicObject(Object[] arguments) {
		return null;
	}
	
	public synchronized void setServerFilesChecksumMap(Map<String, Long> serverFilesChecksumMap) {
		
		// Copies the caller's map and replaces the whole watch list.
		fServerFilesChecksumMap.clear();
		fServerFilesChecksumMap.putAll(serverFilesChecksumMap);
		fEditedFiles.clear();
		Set<String> filesSet = fServerFilesChecksumMap.keySet();
		Iterator<String> filesIterator = filesSet.iterator();
		while (filesIterator.hasNext()) {
			fEditedFiles.add(new File(filesIterator.next()));
		}
		// restart() resets the countdown, so the first check comes one full period after a new
		// baseline.
		setTimer();
		fTimer.restart();
	}

	public synchronized void compareCheckSum() {
		
		fileChecksumMap.clear();
		tempServerCheckSums.clear();
		
		LOGGER.info("Timer check: number of files to check = " + fEditedFiles.size());
		if (fEditedFiles.size() <= 0) {
			fTimer.stop();
		}
		
		Iterator<File> editedFilesIterator = fEditedFiles.iterator();
		while (editedFilesIterator.hasNext()) {
			File f = editedFilesIterator.next();
			
			// A deleted file leaves the watch list and, never reaching tempServerCheckSums, the
			// baseline too.
			if (!f.exists()) {
				editedFilesIterator.remove();
				continue;
			}

			String filePath = f.getPath();
			
			if (fServerFilesChecksumMap.containsKey(filePath)) {
				
				Long value = getAdler32(f);
				// An unreadable file keeps its old baseline and is retried next tick.
				if (value == null) {
					tempServerCheckSums.put(filePath, fServerFilesChecksumMap.get(filePath));
					continue;
				}
				long checksum = value;
				if (checksum != fServerFilesChecksumMap.get(filePath)) {
					fileChecksumMap.put(filePath, checksum);
					LOGGER.info("Checksum changed for " + filePath + " new Checksum " + checksum);
				}
				
				// The new checksum becomes the baseline, so each change is reported once: baseline
				// 100, file now 250, and 250 is sent; on the next tick 250 matches and nothing
				// fires.
				tempServerCheckSums.put(filePath, checksum);
			}
		}
		
		fServerFilesChecksumMap.clear();
		fServerFilesChecksumMap.putAll(tempServerCheckSums);
		
		if (fileChecksumMap.size() > 0) {
			fireEventULC("returnFilesChecksums", "filesChecksum", new Object[] { fileChecksumMap });
		}
	}

	public void getFilesChecksums(String[] filePath) {
		
		Map<String, Long> filesChecksumMap = new HashMap<String, Long>();
		
		for (String s:filePath) {
			File f = new File(s);
			// Missing files map to null, and so do unreadable ones through getAdler32.
			if (!f.exists())
				filesChecksumMap.put(s, null);
			else
				filesChecksumMap.put(s, getAdler32(f));
		}
		
		fireEventULC("returnFilesChecksums", "filesChecksum", new Object[] { filesChecksumMap });
	}

	/**
	 * Returns null on any IOException while opening or reading, leaving the caller to decide.
	 */
	public Long getAdler32(File file) {
		Adler32 checksum = new Adler32();
		checksum.reset();

		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = in.read(buffer)) >= 0) {
				checksum.update(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return checksum.getValue();
	}

	public void setTimer() {
		// The timer is built once; later checkPeriod changes reach it only through
		// resetCheckPeriod.
		if (fTimer == null) {

			fTimer = new Timer(checkPeriod, new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					compareCheckSum();
				}
			});
		}
		fTimer.setRepeats(true);
	}

	public void startTimer() {
		setTimer();
		if (!fTimer.isRunning())
			fTimer.start();
	}

	public void resetCheckPeriod(int period) {
		checkPeriod = period;
		fTimer.setDelay(checkPeriod);
	}

	public void stopTimer() {
		setTimer();
		fTimer.stop();
	}
	
	public void restartTimer() {
		setTimer();
		fTimer.restart();
	}
}
