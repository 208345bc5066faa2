/*
 * Keeps timestamped zip backups of a project file or directory next to it, limited by the
 * Deployment.Backup.Keep setting. backup() first prunes old backups. It then skips the copy when
 * the setting is 0, when the source is missing, or when the source is an empty directory.
 * Otherwise a regular file is copied as is and a directory is zipped entry by entry. Existing
 * backups are found again by the glob baseName-backup-*.zip in the source's parent.
 */
package ch.veltavan.ivy.deployment.synch.impl;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.persistence.filesystem.NioFileSystem;
import ch.veltavan.util.date.Now;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Backup {

  private static final String ZIP = ".zip";
  private final Path fileToBackup;
  private final String baseName;

  public Backup(Path fileToBackup, String baseName) {
    this.fileToBackup = fileToBackup;
    // Backup names become baseName-backup-<timestamp>.zip, and readBackups matches on this same
    // prefix.
    this.baseName = baseName + "-backup-";
  }

  public void backup(DeployLog log) throws IOException {
    cleanUpOldBackups(log);

    if (noBackups()) {
      return;
    }

    if (!Files.exists(fileToBackup)) {
      return;
    }

    if (isEmptyDirectory(fileToBackup)) {
      return;
    }

    var backupFile = createUniqueBackupPath();
    log.info("- Create backup of '"+fileToBackup + "' to '" + backupFile + "'");

    if (Files.isRegularFile(fileToBackup)) {
      Files.copy(fileToBackup, backupFile);
    } else {
      backupDirectory(backupFile, log);
    }
  }

  private boolean noBackups() {
    if (keepBackups() == 0) {
      return true;
    }
    return false;
  }

  private boolean infiniteBackups() {
    if (keepBackups() < 0) {
      return true;
    }
    return false;
  }

  private int keepBackups() {
    // Read on each call: a negative value keeps every backup, 0 makes none and deletes existing
    // ones, and n > 0 keeps n.
    return IConfiguration.instance().getOrDefault("Deployment.Backup.Keep", Integer.class);
  }

  private void cleanUpOldBackups(DeployLog log) {
    try {
      if (infiniteBackups()) {
        return;
      }
      List<Path> backups = readBackups();
      // Below the limit nothing is removed, because adding one more still stays within n.
      if (backups.isEmpty() || backups.size() < keepBackups()) {
        return;
      }

      // The yyyy-MM-dd-HH-mm-ss stamp sorts oldest first as text, so the head of the list holds
      // the oldest backups.
      Collections.sort(backups);
      // Example: keep 5 with 5 backups gives 0, which is raised to 1 below, leaving 4 before the
      // new one; keep 0 with 3 backups removes all 3.
      int toRemove = backups.size() - keepBackups();
      if (!noBackups()) {
        toRemove++; // Remove one more because a new backup is added later on (which keeps it at N backups)
      }
      List<Path> oldBackups = backups.subList(0, toRemove);
      oldBackups.forEach(this::cleanUpOldBackup);

    } catch (UncheckedIOException ex) {
      // A listing or delete failure stops the pruning but not the backup that follows.
      log.warning("Could not clean up old backup files", ex);
    }
  }

  private void cleanUpOldBackup(Path file) {
    try {
      Files.delete(file);
    } catch (IOException ex) {
      // Wrapped so it can leave the forEach lambda; cleanUpOldBackups catches it.
      throw new UncheckedIOException(ex);
    }
  }

  private List<Path> readBackups() {
    if (!Files.exists(fileToBackup.getParent())) {
      return List.of();
    }

    var backups = new ArrayList<Path>();
    try (DirectoryStream<Path> list = Files.newDirectoryStream(fileToBackup.getParent(), baseName + "*" + ZIP)) {
      list.forEach(backups::add);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
    return backups;
  }

  private String createFileName() {
    return baseName + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Now.asDate());
  }

  private Path createUniqueBackupPath() throws IOException {
    String orgFileName = createFileName();
    String fileName = orgFileName + ZIP;

    // Tries the plain name, then the suffixes " a" through " s", 20 names in all, before giving
    // up.
    for (int retries = 0; retries < 20; retries++) {
      var backupPath = fileToBackup.getParent().resolve(fileName);
      if (!Files.exists(backupPath)) {
        return backupPath;
      }

      fileName = orgFileName + " " + revision(retries) + ZIP;
    }
    throw new IOException("Could not create unique backup path");
  }

  private String revision(int retries) {
    return Character.toString('a' + retries);
  }

  private void backupDirectory(Path backupFile, DeployLog log) throws IOException {
    var options = Map.of("create", Boolean.TRUE.toString());
    // The zip file system creates the archive and writes it when closed at the end of this block;
    // Files.walk lists parents before children, so each directory exists in the zip before its
    // contents are copied in.
    try (var zipFs = FileSystems.newFileSystem(NioFileSystem.toZipFsUri(backupFile.toFile()), options);
            var walker = Files.walk(fileToBackup)) {

      walker.filter(this::isNotRoot)
      .forEach((Path entry) -> copy(zipFs, entry, log));
    }
  }

  private boolean isNotRoot(Path entry) {
    return ! fileToBackup.equals(entry);
  }

  private void copy(FileSystem zipFs, Path entry, DeployLog log) {
    try {
      var relative = fileToBackup.relativize(entry).toString();
      Files.copy(entry, zipFs.getPath(relative));
    } catch (IOException ex) {
      // A failed entry is logged and skipped; the remaining entries are still copied.
      log.warning("Failed to backup files", ex);
    }
  }

  private boolean isEmptyDirectory(Path path) {
    if (Files.isDirectory(path)) {
      try (var files = Files.list(path)) {
        return files.count() == 0;
      } catch (IOException ex) {
        // A directory that cannot be listed counts as empty, so no backup is made.
        return true;
      }
    }
    return false;
  }
}
