/*
 * Makes a timestamped zip of a folder inside a subfolder of the backup root that is named after
 * that folder, and first deletes older zips so that the number kept stays within the configured
 * amount. backup() skips the work when backups are turned off or the folder is missing or empty.
 * Otherwise it prunes, then writes the new zip. A negative amount keeps every backup and zero
 * turns backups off.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.util.date.Now;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

public class AppBackup
{
  /**
   * Holds the configured backup count: zero means no backup at all, and any negative value means
   * backups are never pruned.
   */
  private record KeepBackups(int amount)
  {
    private boolean no()
    {
      if (amount == 0)
      {
        return true;
      }
      return false;
    }

    private boolean infinite()
    {
      if (amount < 0)
      {
        return true;
      }
      return false;
    }
  }

  private static final String ZIP = ".zip";
  private final DeployLog log;
  private final Path folderToBackup;
  private final Path backupFolder;
  private final KeepBackups keepBackups;

  public AppBackup(DeployLog log, Path folderToBackup, Path backupFolder, int keepBackups)
  {
    this.log = log;
    this.folderToBackup = folderToBackup;
    // Each backed-up folder gets its own subfolder, so backing up /apps/demo into /backups writes
    // to /backups/demo/, and folders sharing one root don't prune each other's zips.
    this.backupFolder = backupFolder.resolve(folderToBackup.getFileName());
    this.keepBackups = new KeepBackups(keepBackups);
  }

  public void backup()
  {
    if (keepBackups.no())
    {
      log.info("Backups set to '"+keepBackups.amount+"', no backup will be created");
      return;
    }
    if (!Files.exists(folderToBackup))
    {
      log.info("'"+folderToBackup+"' does not exist, no backup will be created");
      return;
    }
    if (isEmptyDirectory(folderToBackup))
    {
      log.info("'"+folderToBackup+"' is empty, no backup will be created");
      return;
    }
    // Pruning runs before the new zip exists and leaves room for it, so after backup() the count
    // equals the configured amount.
    cleanUpOldBackupFiles();
    createBackupFile();
  }

  private void cleanUpOldBackupFiles()
  {
    try
    {
      if (this.keepBackups.infinite())
      {
        return;
      }
      var backups = readBackups();
      // With fewer zips than the amount there is still room for the new one, so nothing is
      // deleted.
      if (backups.isEmpty() || backups.size() < keepBackups.amount)
      {
        return; // no backup file to be cleaned
      }
      // delete oldest backups
      int toRemove = backups.size() - keepBackups.amount + 1;
      for (var oldBackupFile : backups.subList(0, toRemove))
      {
        log.info("Delete old backup file '"+oldBackupFile+"'");
        Files.delete(oldBackupFile);
      }
    }
    catch (IOException ex)
    {
      log.warning("Could not clean up old backup files", ex);
    }
  }

  private List<Path> readBackups()
  {
    if (!Files.exists(backupFolder))
    {
      return List.of();
    }
    try (var list = Files.newDirectoryStream(backupFolder, "*.zip"))
    {
      // The file names are fixed-width timestamps, so natural path order is oldest first and
      // subList(0, toRemove) picks the oldest.
      return StreamSupport.stream(list.spliterator(),false).sorted().toList();
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private void createBackupFile()
  {
    // The name has millisecond resolution, e.g. 2000-01-31-13-05-09-042.zip, which keeps the
    // sorted order chronological.
    var timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(Now.asDate());
    var targetFile = backupFolder.resolve(timestamp + ZIP);
    try
    {
      log.info("Create backup of '"+folderToBackup+"' to '"+targetFile+"'");
      Files.createDirectories(targetFile.getParent());
      backupDirectory(targetFile);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private void backupDirectory(Path backupFile)
  {
    Map<String,String> options = Map.of("create", Boolean.TRUE.toString());
    // The "create" option makes the zip file system create the archive file when it does not exist
    // yet.
    try (var zipFs = FileSystems.newFileSystem(ZipFs.toUri(backupFile), options);
         var walker = Files.walk(folderToBackup))
    {
      // Files.walk lists a directory before its contents, so each directory entry is created in
      // the zip before files are copied into it. The root is skipped because relativizing it gives
      // an empty path.
      walker
        .filter(this::isNotRoot)
        .forEach(entry -> copy(zipFs, entry));
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private boolean isNotRoot(Path entry)
  {
    return !folderToBackup.equals(entry);
  }

  private void copy(FileSystem zipFs, Path entry)
  {
    try
    {
      var relative = folderToBackup.relativize(entry).toString();
      Files.copy(entry, zipFs.getPath(relative));
    }
    catch (IOException ex)
    {
      // A failed entry is only logged and the walk continues, so the zip can end up partial.
      log.warning("Failed to backup files", ex);
    }
  }

  private boolean isEmptyDirectory(Path path)
  {
    try (var files = Files.list(path))
    {
      return files.count() == 0;
    }
    catch (IOException ex)
    {
      // An unreadable folder counts as empty, so no backup is attempted.
      return true;
    }
  }
}
