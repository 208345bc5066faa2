/*
 * Replaces the contents of an Ivy project's own directory with a separate source tree, but only
 * when the two differ. It first zips the current contents into a timestamped backup beside the
 * directory. It then deletes everything inside the directory and copies the source tree in,
 * skipping .svn directories. The three stages run in that order so the backup exists before
 * anything is deleted, and an IOException in any stage stops the later ones. Each stage gets 100
 * of 300 progress units and recurses over the tree, giving each subdirectory one unit of its
 * parent's monitor.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

@SuppressWarnings("restriction")
public class ProjectDirectorySynchronizer
{
  private final IIvyProject project;
  /**
   * Source tree to copy from; null, or the same path as the project's location, means there is
   * nothing to synchronize.
   */
  private final File packedProjectFileOrDirectory;

  public ProjectDirectorySynchronizer(IIvyProject project, File packedProjectFileOrDirectory)
  {
    this.project = project;
    this.packedProjectFileOrDirectory = packedProjectFileOrDirectory;
  }
  
  public boolean isOwnProjectDirectory()
  {
    // Equivalent to source == null || source.equals(location), so equality is by path, not by file
    // content.
    return !(packedProjectFileOrDirectory != null &&
             !packedProjectFileOrDirectory.equals(project.getProject().getLocation().toFile()));
  }

  public void synchronize(IProgressMonitor progressMonitor, IDeploymentLogger deploymentLogger) throws IOException,
                                                                                                PersistencyException
  {
    // Returns before beginTask, so the monitor is neither started nor finished in this case.
    if (isOwnProjectDirectory())
    {
      return;
    }
    try
    {
      // 300 units split evenly into three 100-unit sub-monitors for backup, clean and copy.
      progressMonitor.beginTask("Synchronize project directory.", 300);
      progressMonitor.subTask("");
      deploymentLogger.info("Synchronize project directory ...");
      File projectDir = project.getProject().getLocation().toFile();
      backupTargetDirectory(projectDir, new SubProgressMonitor(progressMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL), deploymentLogger);
      cleanTargetDirectory(projectDir, new SubProgressMonitor(progressMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL), deploymentLogger);
      copyProjectDirectory(packedProjectFileOrDirectory, projectDir, new SubProgressMonitor(progressMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL), deploymentLogger);
      deploymentLogger.info("Successful synchronized.\r\n");
    }
    finally
    {
      // Finishes the monitor even when a stage throws partway.
      progressMonitor.done();
    }
  }

  private void backupTargetDirectory(
                                     File targetDirectory,
                                     IProgressMonitor progressMonitor,
                                     IDeploymentLogger protocolLogger) throws IOException, PersistencyException
  {
    // A missing or empty directory produces no backup zip at all.
    if (targetDirectory.exists() && targetDirectory.listFiles() != null && targetDirectory.listFiles().length > 0)
    {
      // The zip goes to the parent, so the clean stage does not delete it and the backup does not
      // include itself. For example, version 3 gives "PMV 3 Backup <yyyy-MM-dd HH-mm-ss>.zip"; the
      // time uses dashes rather than colons.
      File backupFile =
              new File(targetDirectory.getParentFile(), "PMV " + project.getProcessModelVersion().getVersionNumber() +
                                                        " Backup " +
                                                        new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()) + ".zip");
      protocolLogger.info(MessageFormat.format("- Create backup of old deployed project to ''{0}''...", getRelativeFilePath(backupFile)));
      ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(backupFile));
      try
      {
        backupTargetDirectory(zipOutputStream, targetDirectory, "", progressMonitor);
      }
      finally
      {
        // Closing writes the zip directory, so the backup is readable; it also runs on failure,
        // which can leave a partial zip.
        zipOutputStream.close();
      }
    }
  }
  
  private void backupTargetFile(
                                ZipOutputStream zipOutputStream,
                                String relativePath,
                                File file) throws IOException
  {
    // The entry name is the prefix plus the file name; nested prefixes already end in "/".
    ZipEntry zipEntry = createZipEntry(relativePath, file);
    zipOutputStream.putNextEntry(zipEntry);
    FileInputStream fis = new FileInputStream(file);
    try
    {
      IOUtils.copy(fis, zipOutputStream);
      // The entry is closed only after a successful copy, but the input stream is always closed.
      zipOutputStream.closeEntry();
    }
    finally
    {
      fis.close();
    }
  }
  
  /** Path made of the last <code>deep</code> segments of the given file. */
  private static String getRelativeFilePath(File backupFile, int deep)
  {
    // Recurses upward. For /a/b/c/d.zip with deep 3, it builds getRelativeFilePath(c,2) +
    // "/d.zip", then "b" + "/c", giving "b/c/d.zip"; it stops early at a root that has no parent.
    if (backupFile.getParentFile() != null && deep > 1)
    {
      return getRelativeFilePath(backupFile.getParentFile(), deep - 1) + '/' + backupFile.getName();      
    }
    return backupFile.getName();
  }

  private static String getRelativeFilePath(File backupFile)
  {
    return getRelativeFilePath(backupFile, 3);
  }

  /**
   * Returns the number of regular files written, excluding directory entries. The empty prefix
   * marks the top-level call, which also sets the "Backup:" task label.
   */
  private int backupTargetDirectory(
                                    ZipOutputStream zipOutputStream,
                                    File targetDirectory,
                                    String relativePath,
                                    IProgressMonitor progressMonitor) throws IOException
  {
    int fileCount = 0;
    try
    {
      File[] files = targetDirectory.listFiles();
      // listFiles returns null for I/O errors or non-directories; that case is treated as an empty
      // directory, so nothing is zipped.
      if (files == null)
      {
        files = new File[0];
      }
      if (relativePath.equals(""))
      {
        progressMonitor.beginTask("Backup:", files.length);
      }
      else
      {
        progressMonitor.beginTask("/" + targetDirectory.getName(), files.length * 1);
      }
      progressMonitor.subTask("");
      for (File file : files)
      {
        if (file.isDirectory())
        {
          // A directory gets an empty entry ending in "/". That name, for example "sub/", becomes
          // the prefix for its children, so child x is stored as "sub/x".
          ZipEntry zipEntry = createZipEntry(relativePath, file);
          zipOutputStream.putNextEntry(zipEntry);
          zipOutputStream.closeEntry();
          fileCount += backupTargetDirectory(zipOutputStream, file, zipEntry.getName(), new SubProgressMonitor(
                  progressMonitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
        }
        else
        {
          backupTargetFile(zipOutputStream, relativePath, file);
          fileCount += 1;
          progressMonitor.worked(1);
        }
      }
    }
    finally
    {
      progressMonitor.done();
    }
    return fileCount;
  }

  private ZipEntry createZipEntry(
                                  String relativePath,
                                  File file)
  {
    String name = relativePath + file.getName();
    if (file.isDirectory())
    {
      name = name + "/";
    }
    ZipEntry zipEntry = new ZipEntry(name);
    zipEntry.setTime(file.lastModified());
    return zipEntry;
  }

  private void cleanTargetDirectory(
                                    File targetDirectory,
                                    SubProgressMonitor subProgressMonitor,
                                    IDeploymentLogger protocolLogger) throws IOException
  {
    protocolLogger.info("- Cleaning target directory ...");
    cleanTargetDirectory(targetDirectory, true, subProgressMonitor);
  }

  /**
   * Returns the count of deleted regular files. The root directory itself is kept; nested
   * directories are removed only after their contents are gone. The first failed delete throws,
   * leaving the remaining entries in place.
   */
  private int cleanTargetDirectory(
                                   File targetDirectory,
                                   boolean root,
                                   IProgressMonitor progressMonitor) throws IOException
  {
    int fileCount = 0;
    try
    {
      File[] files = targetDirectory.listFiles();
      if (files == null)
      {
        files = new File[0];
      }
      if (root)
      {
        progressMonitor.beginTask("Cleaning:", files.length);
      }
      else
      {
        progressMonitor.beginTask("/" + targetDirectory.getName(), files.length * 1);
      }
      progressMonitor.subTask("");
      for (File file : files)
      {
        if (file.isDirectory())
        {
          fileCount += cleanTargetDirectory(file, false, new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
        }
        else
        {
          deleteFile(file);
          fileCount += 1;
          progressMonitor.worked(1);
        }
      }
      // File.delete only removes empty directories, so this must follow the loop that emptied it.
      if (!root)
      {
        deleteDirectory(targetDirectory);
      }
    }
    finally
    {
      progressMonitor.done();
    }
    return fileCount;
  }

  private void deleteFile(File file) throws IOException
  {
    if (!file.delete())
    {
      throw new IOException("Could not delete file " + file.getAbsolutePath());
    }
  }

  private void deleteDirectory(File directory) throws IOException
  {
    if (!directory.delete())
    {
      throw new IOException("Could not delete directory " + directory.getAbsolutePath());
    }
  }

  private void copyProjectDirectory(
                                    File source,
                                    File target,
                                    SubProgressMonitor subProgressMonitor,
                                    IDeploymentLogger protocolLogger) throws IOException
  {
    protocolLogger.info("- Copying new project files to target directory ...");
    copyProjectDirectory(source, target, true, subProgressMonitor);
  }

  /**
   * Returns the number of regular files copied. Ignored entries still consume their one unit, so
   * the work done adds up to files.length.
   */
  private int copyProjectDirectory(
                                   File source,
                                   File target,
                                   boolean root,
                                   IProgressMonitor progressMonitor) throws IOException
  {
    int fileCount = 0;
    try
    {
      File[] files = source.listFiles();
      if (files == null)
      {
        files = new File[0];
      }
      if (root)
      {
        progressMonitor.beginTask("Copy:", files.length);
      }
      else
      {
        progressMonitor.beginTask("/" + target.getName(), files.length * 1);
      }
      progressMonitor.subTask("");
      for (File file : files)
      {
        if (isIgnoredFile(file))
        {
          progressMonitor.worked(1);
          continue;
        }
        // createDirectory fails if the target already exists, so the target is expected to have
        // been emptied of subdirectories first.
        File targetFile = new File(target, file.getName());
        if (file.isDirectory())
        {
          createDirectory(targetFile);
          fileCount +=
                  copyProjectDirectory(file, targetFile, false, new SubProgressMonitor(progressMonitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
          // Set after the recursion because creating children inside the directory changes its
          // modification time.
          targetFile.setLastModified(file.lastModified());
        }
        else
        {
          copyFile(file, targetFile);
          targetFile.setLastModified(file.lastModified());
          fileCount += 1;
          progressMonitor.worked(1);
        }
      }
    }
    finally
    {
      progressMonitor.done();
    }
    return fileCount;
  }

  private boolean isIgnoredFile(File file)
  {
    // Only directories named ".svn" (any case) are skipped; a regular file of that name is still
    // copied.
    if (file.isDirectory() && ".svn".equalsIgnoreCase(file.getName()))
    {
      return true;
    }
    return false;
  }

  private void copyFile(File source, File target) throws IOException
  {
    FileUtil.copy(source, target);
  }

  /**
   * mkdirs also creates any missing parent directories.
   */
  private void createDirectory(File directory) throws IOException
  {
    if (directory.exists())
    {
      throw new IOException("Directory " + directory.getAbsolutePath() + " already exists");
    }
    if (!directory.mkdirs())
    {
      throw new IOException("Cannot create directory " + directory.getAbsolutePath());
    }
  }
}
