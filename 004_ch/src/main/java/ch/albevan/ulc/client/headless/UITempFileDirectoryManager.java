/*
 * Manages a working directory below the JVM temp directory for the server-side peer.
 * createBasicObject fixes the temp root and may create a first subdirectory, setDirectoryPath
 * switches to another, and the delete methods remove single entries or whole trees. Each caller
 * path is joined onto the root and used only if isUnderTempDir places its canonical form inside
 * it. createBasicObject must run first, since the rest builds on tempDirPath.
 */
package ch.albevan.ulc.client.headless;

import com.solvozo.base.client.UIProxy;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.io.File;
import java.io.IOException;

public class UITempFileDirectoryManager extends UIProxy{

	private static final Logger LOGGER = LogManager.getLogger(UITempFileDirectoryManager.class.getName());
	private String tempDirPath="";
	private String directoryPath = "";
	private File tempDir = null;
	
	@Override
	protected Object createBasicObject(final Object[] arguments) {
		
		// The root ends with a separator so relative names can be appended directly.
		tempDirPath = System.getProperty("java.io.tmpdir"); //NON-NLS
		if (!tempDirPath.endsWith(File.separator))
			tempDirPath += File.separator;

		if(arguments.length>0){
			directoryPath = tempDirPath+arguments[0].toString();
			try {
				if (directoryPath != null) {
					tempDir = new File(directoryPath);
					if (!tempDir.isDirectory()) {
						tempDir.mkdirs();
						tempDir.deleteOnExit();
					}
				}
			} catch (SecurityException e) {
				//TODO: Handle the error
			}
		}
		return tempDir;
	}
	
	public void setDirectoryPath(String dirPath){
		if (dirPath == null || dirPath.trim().equalsIgnoreCase(""))
			fireEventULC("tempFileDirectoryManager", "tempDirExists", new Object[] { false, "" });
		else {
			// Both slash styles become the platform separator: on Windows "a/b" turns into "a\b\"
			// once the trailing separator is added.
			dirPath = dirPath.replace("/", File.separator);
			dirPath = dirPath.replace("\\", File.separator);

			if (!dirPath.endsWith(File.separator))
				dirPath += File.separator;

			String candidatePath = tempDirPath + dirPath;
			File candidate = new File(candidatePath);
			// A rejected path reports false with the candidate and leaves directoryPath and
			// tempDir unchanged.
			if (!isUnderTempDir(candidate)) {
				fireEventULC("tempFileDirectoryManager", "tempDirExists", new Object[] { false, candidatePath });
				return;
			}

			directoryPath = candidatePath;

			tempDir = candidate;
			if (!tempDir.isDirectory()) {
				tempDir.mkdirs();
				tempDir.deleteOnExit();
			}

			if (tempDir.exists()) {
				fireEventULC("tempFileDirectoryManager", "tempDirExists", new Object[] { true, directoryPath });
			} else {
				fireEventULC("tempFileDirectoryManager", "tempDirExists", new Object[] { false, directoryPath });
			}
		}
	}
	
	public void deleteDirectory(String dirPath){
		if(dirPath!=null && !dirPath.trim().equalsIgnoreCase("")){
			dirPath = dirPath.replace("/",File.separator);
			dirPath = dirPath.replace("\\",File.separator);
			
			File candidate = new File(tempDirPath+dirPath);
			if (!isUnderTempDir(candidate))
				return;
			directoryPath = tempDirPath+dirPath;
			tempDir = candidate;
			// File.delete removes only a plain file or an empty directory.
			tempDir.delete();
		}
	}
	
	public void deleteAllUnderTempPath(String dirPath){
		if(dirPath!=null && !dirPath.trim().equalsIgnoreCase("")){
			try{
				
				dirPath = dirPath.replace("/",File.separator);
				dirPath = dirPath.replace("\\",File.separator);
				
				File f = new File(tempDirPath+dirPath);
				if(!isUnderTempDir(f))
					return;
				directoryPath = tempDirPath+dirPath;
				// An empty directory or a plain file is deleted at once; a non-empty directory has
				// its children removed depth-first through deleteAll, then itself.
				if(f.isDirectory() && f.listFiles().length==0)
					f.delete();
				else if(!f.isDirectory())
					f.delete();
				else if(f.isDirectory()){
					File[] files = f.listFiles();
					for(File ff: files){
						deleteAll(ff);
					}
					f.delete();
				}
				
			}catch(SecurityException ex){
				LOGGER.severe(ex.getMessage());
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." first: with root /tmp, "../etc" becomes /etc and is refused,
	 * and the root itself fails because /tmp does not start with /tmp/.
	 */
	private boolean isUnderTempDir(File f){
		try{
			String base = new File(tempDirPath).getCanonicalPath();
			if(!base.endsWith(File.separator))
				base += File.separator;
			return f.getCanonicalPath().startsWith(base);
		}catch(IOException ex){
			LOGGER.severe(ex.getMessage());
			return false;
		}
	}
	
	/**
	 * A SecurityException is logged and ends work on that entry only, so the caller's loop goes on
	 * with its siblings.
	 */
	private void deleteAll(File f){
		try{
			if(f!=null){
				if(f.isDirectory() && f.listFiles().length==0)
					f.delete();
				else if(!f.isDirectory())
					f.delete();
				else{
					File[] files = f.listFiles();
					for(File ff: files){
						deleteAll(ff);
					}
					f.delete();
				}
			}
		}catch(SecurityException ex){
			LOGGER.severe(ex.getMessage());
		}
	}
}
