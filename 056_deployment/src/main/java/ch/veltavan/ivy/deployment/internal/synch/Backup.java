/*
 * Makes timestamped backups beside a file or directory: a regular file is copied as-is, and a
 * directory's contents are packed into a zip. backup first prunes old backups down to the
 * configured Deployment.Backup.Keep count. It then returns early for a zero count, a missing
 * target or an empty directory, and otherwise picks a free name and writes the backup. Existing
 * backups are found with the glob baseName-backup-*.zip in the parent directory.
 */
package ch.veltavan.ivy.deployment.internal.synch;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.persistence.filesystem.NioFileSystem;
import ch.veltavan.util.date.Now;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Backup
{
  private final static String ZIP = ".zip";
  private final Path fileToBackup;
  private final String baseName;

  public Backup(Path fileToBackup, String baseName)
  {
    this.fileToBackup = fileToBackup;
    // The suffix is added once here, so new backup names and the cleanup glob share the same
    // prefix.
    this.baseName = baseName+"-backup-";
  }

  public void backup(IDeploymentLogger log) throws IOException
  {
    // Cleanup runs before the zero check, so with Keep 0 every existing backup is deleted and no
    // new one is written.
    cleanUpOldBackups(log);
    if (noBackups())
    { // skip zero backups
      return;
    }
    if (!Files.exists(fileToBackup))
    { // no file to backup, thus nothing to backup
      return;
    }
    if (isEmptyDirectory(fileToBackup))
    { // empty directory ... no need to archive
      return;
    }
    var backupFile = createUniqueBackupPath();
    log.info(MessageFormat.format("- Create backup of ''{0}'' to ''{1}''", fileToBackup, backupFile));
    if (Files.isRegularFile(fileToBackup))
    {
      Files.copy(fileToBackup, backupFile);
      return;
    }
    backupDirectory(backupFile, log);
  }

  private boolean noBackups()
  {
    return keepBackups() == 0;
  }

  private boolean infiniteBackups()
  {
    return keepBackups() < 0;
  }

  private int keepBackups()
  {
    return IConfiguration.instance().getOrDefault("Deployment.Backup.Keep", Integer.class);
  }

  private void cleanUpOldBackups(IDeploymentLogger log)
  {
    try
    {
      if (infiniteBackups())
      {
        return;
      }
      var backups = readBackups();
      // With Keep 5 and only 4 backups this returns early, because one more archive still fits.
      if (backups.isEmpty() || backups.size() < keepBackups())
      { // nothing to clean up
        return;
      }
      // The names differ by their yyyy-MM-dd-HH-mm-ss stamp, which sorts lexically, so the oldest
      // backups come first.
      Collections.sort(backups, Comparator.naturalOrder());
      var toRemove = backups.size() - keepBackups();
      // Example with Keep 5 and 5 backups: toRemove is 0 and then 1, so the oldest is deleted and
      // 5 remain after the new archive is added.
      if (!noBackups())
      { // one more for archive
        toRemove++;
      }
      var oldBackups = backups.subList(0, toRemove);
      oldBackups.forEach(this::cleanUpOldBackup);
    }
    catch (UncheckedIOException ex)
    {
      // intentionally do not break up operation when backup clean up fails
      log.warning("Could not clean up old backup files", ex);
    }
  }

  private void cleanUpOldBackup(Path file)
  {
    try
    {
      Files.delete(file);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private List<Path> readBackups()
  {
    // A missing parent directory means no backups exist yet, and the directory stream would throw
    // on it.
    if (!Files.exists(fileToBackup.getParent()))
    {
      return List.of();
    }
    var backups = new ArrayList<Path>();
    try (var list = Files.newDirectoryStream(fileToBackup.getParent(), baseName + "*" + ZIP))
    {
      list.forEach(backups::add);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
    return backups;
  }

  private String createFileName()
  {
    // The stamp has one-second resolution, so two backups in the same second need the revision
    // suffixes from createUniqueBackupPath.
    return baseName + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Now.asDate());
  }

  private Path createUniqueBackupPath() throws IOException
  {
    var orgFileName = createFileName();
    var fileName = orgFileName + ZIP;
    var retries = 0;
    // Checks the plain name, then suffixes " a" through " s", twenty candidates in all, before
    // giving up.
    while (retries < 20)
    {
      var backupPath = fileToBackup.getParent().resolve(fileName);
      if (!Files.exists(backupPath))
      {
        return backupPath;
      }
      fileName = orgFileName + " " + revision(retries) + ZIP;
      retries++;
    }
    throw new IOException("Could not create unique backup path");
  }

  private String revision(int retries)
  {
    // 'a' + retries is an int code point, so 0 gives "a" and 1 gives "b".
    return Character.toString('a' + retries);
  }

  private void backupDirectory(Path backupFile, IDeploymentLogger log) throws IOException
  {
    // The zip filesystem's "create" option makes it create the archive file, which does not exist
    // yet.
    var options = Map.of("create", Boolean.TRUE.toString());
    try (var zipFs = FileSystems.newFileSystem(NioFileSystem.toZipFsUri(backupFile.toFile()), options);
            var walker = Files.walk(fileToBackup))
    {
      // The root is skipped because its relative path is empty. The walk yields parents before
      // children, so each directory exists in the zip before its files are copied into it.
      walker.filter(this::isNotRoot)
              .forEach(entry -> copy(zipFs, entry, log));
    }
  }

  private boolean isNotRoot(Path entry)
  {
    return !fileToBackup.equals(entry);
  }

  private void copy(FileSystem zipFs, Path entry, IDeploymentLogger log)
  {
    try
    {
      var relative = fileToBackup.relativize(entry).toString();
      Files.copy(entry, zipFs.getPath(relative));
    }
    catch (IOException ex)
    {
      // A failed entry is logged and skipped, and the rest of the tree is still archived.
      log.warning("Failed backup files.", ex);
    }
  }

  private boolean isEmptyDirectory(Path path)
  {
    if (Files.isDirectory(path))
    {
      try (var files = Files.list(path))
      {
        return files.count() == 0;
      }
      catch (IOException ex)
      {
        // An unlistable directory counts as empty, so backup skips it rather than failing.
        return true;
      }
    }
    return false;
  }

}
