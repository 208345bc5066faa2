/*
 * Preparation-stage task, run only in standard mode, that copies the origin engine's configuration
 * directory into the target engine's configuration directory. run decides once whether licence
 * files may be copied, then hands the walk to Copier. Copier follows symbolic links while walking
 * the source tree. It skips directories and anything under reference or templates, and copies each
 * remaining file to the same relative path under the target. Parent directories are created as
 * needed, and existing target files are overwritten.
 */
package ch.veltavan.ivy.engine.migration.tasks.prepare;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationLog;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.List;

public class CopyConfigurationFiles implements MigrationTask {

  @Override
  public String name() {
    return "Copy configuration";
  }

  @Override
  public String description() {
    return "Copy configuration files from <code>configuration</code> directory.";
  }

  @Override
  public Stage stage() {
    return Stage.PREPRATION;
  }

  @Override
  public int version() {
    return 0;
  }

  @Override
  public List<EngineMigrator.Mode> shouldRun() {
    return List.of(EngineMigrator.Mode.STANDARD);
  }

  @Override
  public void run(MigrationContext ctx) {
    var source = ctx.engines().origin().configuration();
    var target = ctx.engines().target().configuration();
    if (!Files.exists(source)) {
      return;
    }
    // Decided before any copying, so a licence copied during this run cannot change the decision.
    // If the target already holds, say, x.lic, no .lic file from the source is copied.
    var copyLicenceFile = !hasLicenceFile(target);
    new Copier(ctx, source, target).copy(copyLicenceFile);
  }

  private boolean hasLicenceFile(Path folder) {
    if (!Files.exists(folder)) {
      return false;
    }
    // Only top-level entries of the target are checked; a .lic file in a subfolder does not count.
    try (var walker = Files.list(folder)){
      return walker.anyMatch(this::isLicenceFile);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private boolean isLicenceFile(Path path) {
    var ext = PathUtils.toExtension(path);
    return "lic".equals(ext);
  }

  private class Copier {
    /**
     * Relative entries; skip resolves them against the source root, so they mean source/reference
     * and source/templates.
     */
    private static final List<Path> SKIP = List.of(Path.of("reference"), Path.of("templates"));
    private final MigrationLog log;
    private final Path source;
    private final Path target;

    private Copier(MigrationContext ctx, Path source, Path target) {
      this.log = ctx.log();
      this.source = source;
      this.target = target;
    }

    private void copy(boolean copyLicenceFile) {
      // The walk also yields the source root and every subdirectory; skip drops those as
      // directories.
      try (var walker = Files.walk(source, FileVisitOption.FOLLOW_LINKS)){
        Iterator<Path> iterator = walker.iterator();
        while (iterator.hasNext()) {
          var path = iterator.next();
          if (skip(path)) {
            continue;
          }
          copy(path, copyLicenceFile);
        }
      } catch (IOException ex) {
        throw new RuntimeException("Can not list files in " + source, ex);
      }
    }

    private boolean skip(Path path) {
      // Directories are never copied as entries; copyFile creates them only as parents of copied
      // files, so empty directories are not reproduced.
      if (Files.isDirectory(path)) {
        return true;
      }
      for (var skipped : SKIP) {
        var pathToSkip = source.resolve(skipped);
        // Path.startsWith compares whole name elements, so source/templates/a.txt is skipped while
        // source/templatesOld/a.txt is copied.
        if (path.startsWith(pathToSkip)) {
          log.skip("Do not copy " + path);
          return true;
        }
      }
      return false;
    }

    private void copy(Path file, boolean copyLicenceFile) {
      var relative = source.relativize(file);
      // This evaluates true only for a .lic file when copyLicenceFile is false; every other file
      // is copied.
      if (isLicenceFile(file) && (!isLicenceFile(file) || !copyLicenceFile)) {
        log.skip(file.toAbsolutePath() + " will not be copied because a licence file is already there in " + target.toAbsolutePath());
        return;
      }
      // The relative path is kept: source/a/b.yaml becomes target/a/b.yaml.
      var newFile = target.resolve(relative);
      copyFile(file, newFile);
    }

    private void copyFile(Path oldFile, Path newFile) {
      // The notice is informational only; the file is still copied.
      if ("log4jconfig.xml".equals(oldFile.getFileName().toString())) {
        log.summary("Copying log4jconfig.xml for Log4j1. Since upgrading to Log4j2 this file has no effect. You need to manually update log4j2.xml if you made changes to log4jconfig.xml.");
      }
      // Logged before the directory is created and the copy runs, so a copy that later fails still
      // appears in the log.
      log.copy(oldFile, newFile);
      var dir = newFile.getParent();
      if (!Files.isDirectory(dir)) {
        try {
          Files.createDirectories(dir);
        } catch (IOException ex) {
          throw new RuntimeException("Can not create directory " + dir, ex);
        }
      }
      try {
        Files.copy(oldFile, newFile, StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException ex) {
        throw new RuntimeException("Can not copy " + oldFile + " to " + newFile, ex);
      }
    }
  }

}
