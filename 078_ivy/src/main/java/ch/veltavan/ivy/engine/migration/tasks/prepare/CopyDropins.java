/*
 * Preparation-stage task, run only in standard mode, that copies jar extensions from the origin
 * engine's dropins folder to the target engine's dropins folder, keeping relative paths. If the
 * source folder is missing, a skip is logged and nothing else happens. Jars already present in the
 * target are left untouched and logged as skipped. Each newly copied jar is flagged in the summary
 * as possibly needing an update.
 */
package ch.veltavan.ivy.engine.migration.tasks.prepare;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class CopyDropins implements MigrationTask {

  @Override
  public String name() {
    return "Copy dropins";
  }

  @Override
  public String description() {
    return "Copy all extensions from <code>dropins</code> folder.";
  }

  @Override
  public void run(MigrationContext ctx) {
    var folder = "dropins";
    var source = ctx.engines().origin().location().resolve(folder);
    if (!Files.exists(source)) {
      ctx.log().skip(source.toAbsolutePath() + " does not exist. Nothing to copy.");
      return;
    }
    var target = ctx.engines().target().location().resolve(folder);
    copyDirectory(ctx, source, target);
  }

  @Override
  public Stage stage() {
    return Stage.PREPRATION;
  }

  @Override
  public int version() {
    return 4;
  }

  @Override
  public List<EngineMigrator.Mode> shouldRun() {
    return List.of(EngineMigrator.Mode.STANDARD);
  }

  private void copyDirectory(MigrationContext ctx, Path source, Path target) {
    try (var walker = Files.walk(source)) {
      walker.forEach(fileToCopy -> {
        // Files.walk yields the source folder itself first; skipping it keeps the root from being
        // handled as an entry with an empty relative path.
        if (fileToCopy.equals(source)) {
          return;
        }
        var destination = source.relativize(fileToCopy);
        var fileToMove = target.resolve(destination);
        try {
          // This runs before the jar filter, so a target directory is created even for entries
          // that are not copied. For example, a subfolder holding only readme.txt still appears in
          // the target.
          var dirToMove = fileToMove.getParent();
          if (!Files.exists(dirToMove)) {
            Files.createDirectories(dirToMove);
          }
          if (!"jar".equals(PathUtils.toExtension(fileToCopy))) {
            // only jar files are copied
            return;
          }
          if (!Files.exists(fileToMove)) {
            ctx.log().summary("Copying " + fileToCopy.toAbsolutePath()
                    + ". This extension may need to be updated. In the worst case, the Axon Ivy Engine cannot be started at all.");
            ctx.log().copy(fileToCopy, fileToMove);
            // Files.copy with no options would throw if the target existed; the exists check above
            // prevents that.
            Files.copy(fileToCopy, fileToMove);
          } else {
            ctx.log().skip(fileToMove.toAbsolutePath() + " already exists.");
          }
        } catch (IOException ex1) {
          // The lambda cannot throw checked exceptions, so IOException is wrapped here, which
          // aborts the whole walk.
          throw new UncheckedIOException(ex1);
        }
      });
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

}
