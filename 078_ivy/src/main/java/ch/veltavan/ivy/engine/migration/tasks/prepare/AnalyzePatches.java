/*
 * Preparation-stage task, run only in standard mode, that reports what is in the origin engine's
 * patches folder without copying anything. If the folder is absent or has no entries, nothing is
 * logged. Otherwise a summary warning is written, followed by one summary line per entry with its
 * absolute path, so the user can copy the patches by hand.
 */
package ch.veltavan.ivy.engine.migration.tasks.prepare;

import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class AnalyzePatches implements MigrationTask {

  @Override
  public String name() {
    return "Analyze patches";
  }

  @Override
  public String description() {
    return "Checks for installed patches in <code>patches</code> folder.";
  }

  @Override
  public void run(MigrationContext ctx) {
    var folder = "patches";
    var source = ctx.engines().origin().location().resolve(folder);
    if (!Files.exists(source)) {
      return;
    }
    var patches = patches(source);
    if (patches.isEmpty()) {
      return;
    }
    ctx.log().summary("The following patches are installed and are not automatically copied to the new Axon Ivy Engine. If you still need them, you need to manually copy these patches.");
    for (var patch : patches) {
      ctx.log().summary(patch.toAbsolutePath().toString());
    }
  }

  private List<Path> patches(Path source) {
    // Files.list returns only direct children, both files and subfolders, not a recursive tree.
    // Try-with-resources closes the directory stream, and an IOException is rethrown unchecked,
    // which fails the task.
    try (var files = Files.list(source)) {
      return files.toList();
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public Stage stage() {
    return Stage.PREPRATION;
  }

  @Override
  public int version() {
    return 5;
  }

  @Override
  public List<EngineMigrator.Mode> shouldRun() {
    return List.of(EngineMigrator.Mode.STANDARD);
  }

}
