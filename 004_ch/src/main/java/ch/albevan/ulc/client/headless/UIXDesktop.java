package ch.albevan.ulc.client.headless;

import com.solvozo.base.client.UIProxy;
import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.awt.Desktop;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UIXDesktop extends UIProxy {

	private static final Logger LOGGER = LogManager.getLogger(UIXDesktop.class.getName());
	private static final String SECURITY_EXCEPTION_DESC = "A SecurityException occured while trying to list the files under the client directory. {0}. {1}";

	private static final String DESKTOP_EXCEPTION = "desktopException";
	private static final String ON_DESKTOP_EXCEPTION = "onDesktopException";
	private File selectedFile;
	private URI uri = null;

	/**
	 * @return The file set by setSelectedFile.
	 */
	public File getSelectedFile() {
		return selectedFile;
	}

	public void setSelectedFile(String filepath) {
		String customFilepath = filepath;
		customFilepath = customFilepath.replace("\\", File.separator);
		customFilepath = customFilepath.replace("/", File.separator);
		selectedFile = new File(customFilepath);
		if (!selectedFile.exists()) {
			noFileError();
		}
	}

	public void noFileError() {
		fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "FileNotFoundException: " + selectedFile.getPath() });
	}

	public void setMessage(Object[] values) {

		if (values != null && values.length == 6) {
			List<String> toAddrs = new ArrayList<String>();
			List<String> ccAddrs = new ArrayList<String>();
			List<String> bccAddrs = new ArrayList<String>();
			List<String> attachments = new ArrayList<String>();

			String subject = (String) values[0];
			String body = (String) values[1];
			checkAndAdd(2, values, toAddrs);
			checkAndAdd(3, values, ccAddrs);
			checkAndAdd(4, values, bccAddrs);
			checkAndAdd(5, values, attachments);

			StringBuilder sb = new StringBuilder();
			sb.append("mailto:");
			for (String s : toAddrs) {
				sb.append(s).append(";");
			}
			sb.append("?");
			checkAndAppend(ccAddrs, sb, "cc=");
			checkAndAppend(bccAddrs, sb, "bcc=");
			if (attachments.size() > 0) {
				sb.append("&attachments=");
				for (String s : attachments) {
					s = s.trim().replaceAll(" ", "%20");
					s = s.replaceAll("\\\\", "%5C");
					s = s.replaceAll("/", "%2F");
					s = s.replaceAll(">", "%3E");
					s = s.replaceAll("<", "%3C");
					sb.append(s).append(";");
				}
				sb.append("&");
			}
			if (!subject.trim().equals("")) {
				subject = encodeMailField(subject.trim());
				sb.append("subject=").append(subject);
				sb.append("&");
			}
			if (!body.trim().equals("")) {
				body = encodeMailField(body.replace("\r\n", "\n")).replace("%0A", "%0D%0A");
				sb.append("body=").append(body);
			}
			if (sb.lastIndexOf("&") == (sb.length() - 1)) {
				sb.deleteCharAt(sb.length() - 1);
			}

			try {
				uri = new URI(sb.toString());
			} catch (URISyntaxException e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
				fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "URISyntaxException on " + sb.toString() });
			}
		}
	}

	private static String encodeMailField(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void checkAndAppend(List<String> targetList, StringBuilder sb, String strType) {
		if (targetList.size() > 0) {
			sb.append(strType);
			for (String s : targetList) {
				sb.append(s).append(";");
			}
			sb.append("&");
		}
	}

	@SuppressWarnings("unchecked")
	private void checkAndAdd(int valIndex, Object[] values, List<String> toAddrs) {
		if (values[valIndex] != null && values[valIndex] instanceof ArrayList) {
			List<?> val = (List<Object>) values[valIndex];
			for (Object o : val) {
				if (o instanceof String) {
					toAddrs.add((String) o);
				}
			}
		}
	}

	/**
	 * Launches the edit action of the desktop program associated with the file specified. If the association is not found or the edit action is not supported by the associated program
	 * warning message will appear, then the file will be open.
	 */
	public void edit() {

		try {
			if (selectedFile.exists()) {
				if (isEditable()) {
					try {
						Desktop.getDesktop().edit(selectedFile);
					} catch (Exception e) {

						open();
						fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { String.valueOf(e.getCause() != null ? e.getCause() : e) + " The file " + selectedFile.getName() + " cannot be edited. It will be opened in read only mode." });
					}
				} else {
					open();
					fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "The file " + selectedFile.getName() + " cannot be edited. It will be opened in read only mode." });

				}
			} else {
				noFileError();
			}
		} catch (Exception e) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { e.getMessage() });
		}

	}

	/*
	 * ! Open a file with the registered application. If the file doesn't exist a warning message will appear and the operation will be canceled. If the opening fails the registered exception
	 * will be fired.
	 */
	public void open() {
		try {
			if (selectedFile.exists())
				Desktop.getDesktop().open(selectedFile);
			else
				noFileError();
		} catch (UnsupportedOperationException ex) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "An UnsupportedOperationException occured in Filemanager while trying to open the file " + selectedFile.getName() + ". " + ex.getMessage() });
		} catch (SecurityException ex) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "A SecurityException occured in Filemanager while trying to open the file " + selectedFile.getName() + ". " + ex.getMessage() });
		} catch (Exception e) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "An Exception occured in Filemanager while trying to open a file. " + e.getClass().getName() + " " + e.getMessage() });
		}
	}

	public void deleteFile(String path) {
		boolean result = false;
		if (path != null && !path.trim().isEmpty()) {
			File file = new File(path);
			if (file.exists()) {
				result = file.delete();
			}
		}
		Object[] args = new Object[] { path, result };
		invokeULC("fileDeleted", args);
	}

	/*
	 * ! Open a file in read only mode If the file doesn't exist a warning message will appear and the operation will be canceled. If the opening in the read-only mode fails the registered
	 * exception will be fired.
	 */
	public void openReadOnly() {
		try {
			if (selectedFile.exists()) {
				selectedFile.setReadOnly();

				Desktop.getDesktop().open(selectedFile);
			} else {
				noFileError();
			}
		} catch (UnsupportedOperationException ex) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "An UnsupportedOperationException occured while trying to open the file " + selectedFile.getName() + ". " + ex.getMessage() });
		} catch (SecurityException ex) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "A SecurityException occured while trying to open the file " + selectedFile.getName() + ". " + ex.getMessage() });
		} catch (Exception e) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "An Exception occured while trying to open a file. " + e.getClass().getName() + " " + e.getMessage() });
		}
	}

	/**
	 * @return Boolean value: true if the selected file can be written to or false if not. If the file doesn't exist a warning message will appear.
	 */
	public boolean isEditable() {
		boolean isEdit = false;
		try {

			if (selectedFile.exists()) {
				isEdit = selectedFile.canWrite();

				fireEventULC("isFileEditableReturn", "fileEditable", new Object[] { isEdit });
			} else {
				noFileError();
			}
		} catch (Exception e) {
			fireEventULC(ON_DESKTOP_EXCEPTION, "Exception", new Object[] { e.getMessage() });
		}
		return isEdit;
	}

	/**
	 * @return Boolean value: true if the selected file exists or false if not. If the file doesn't exist a warning message will appear.
	 */
	public boolean isPrintable() {
		boolean isPrintable = false;
		try {

			if (selectedFile.exists()) {

				isPrintable = true;
				fireEventULC("isFilePrintableReturn", "filePrintable", new Object[] { isPrintable });

			} else {
				noFileError();
			}
		} catch (Exception e) {
			fireEventULC(ON_DESKTOP_EXCEPTION, "Exception", new Object[] { e.getMessage() });
		}
		return isPrintable;
	}

	/*
	 * ! Launches the mail composing window of the user default mail client. If the "mail" action is not supported
	 * or an error occurrs a registered exception will be fired.
	 */
	public void mail() {

		try {
			Desktop.getDesktop().mail();
		} catch (Exception e) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { e.getMessage() });
		}
	}

	public void mailMessage() {
		try {
			Desktop.getDesktop().mail(uri);
		} catch (Exception e) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { e.getMessage() });
		}
	}

	public void browse(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { e.getMessage() });
		}
	}

	public void print() {
		if (selectedFile.exists()) {
			if (isPrintable()) {
				try {
					Desktop.getDesktop().print(selectedFile);
				} catch (Exception e) {
					fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { e.getMessage() });
				}
			}
		}

	}
	
	public void getFilesListUnderPath(String path) {
		if (path == null || path.trim().length() == 0) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "Error while trying to list the files under the client directory. The given path is null or empty." });
			return;
		}else{
			File dir = new File(path.trim());
			try {
				if(!dir.isDirectory()){
					fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { MessageFormat.format(SECURITY_EXCEPTION_DESC, path, ". The directory does not exist") });
					return;
				}
				
				File[] files = dir.listFiles();
				String[] resp = new String[files.length];
				for(int i= 0; i<files.length; i++){
					resp[i] = files[i].getPath();
				}
				
				invokeULC("filesListUnderPathReturned", new Object[]{resp});
				
			} catch (SecurityException ex) {
				fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { MessageFormat.format(SECURITY_EXCEPTION_DESC, path, ". " + ex.getMessage()) });
			} catch (Exception ex) {
				fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "An Exception occured while trying to list the files under the client directory. " + path + ". " + ex.getMessage() });
			}
		}
	}
	
	/**
	 * Lists the files under the given path, checks whether a file can be created there and returns both results to the server.
	 * 
	 * @param path
	 *            The path for the directory to be used to retrieve it's files.
	 */
	public void getDirectoryInfo(String path) {
		if (path == null || path.trim().length() == 0) {
			fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "Error while trying to list the files under the client directory. The given path is null or empty." });
			return;
		}else{
			File dir = new File(path.trim());
			try {
				if(!dir.isDirectory()){
					fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { MessageFormat.format(SECURITY_EXCEPTION_DESC, path, ". The directory does not exist") });
					return;
				}
				
				File[] files = dir.listFiles();
				String[] resp = new String[files.length];
				for(int i= 0; i<files.length; i++){
					resp[i] = files[i].getPath();
				}
				
				File sample = new File(dir.getPath()+"/"+System.currentTimeMillis()+".txt");
				boolean flag=false;
				try{
				sample.createNewFile();
				sample.delete();
				flag=true;
				}catch(Exception ex){
					flag=false;
				}
				
				invokeULC("getDirectoryInfoReturned", new Object[]{resp, flag});
				
			} catch (SecurityException ex) {
				fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { MessageFormat.format(SECURITY_EXCEPTION_DESC, path, ". " + ex.getMessage()) });
			} catch (Exception ex) {
				fireEventULC(ON_DESKTOP_EXCEPTION, DESKTOP_EXCEPTION, new Object[] { "An Exception occured while trying to list the files under the client directory. " + path + ". " + ex.getMessage() });
			}
		}
	}
}
