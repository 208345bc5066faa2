/*
 * Checks that the old engine is not running before a migration by looking for lock files in its
 * install folder. In IN_PLACE mode the check is skipped. Otherwise each file with the legacy
 * "server" extension produces a nok, and when there are none, a file named ivy.lock produces one.
 * If neither is found, a single ok is recorded.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.engine.migration.MigrationEngines;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class RunningEngineChecker {

  public static final String LOCK_FILE = "ivy.lock";
  private static final String LEGACY_LOCK_FILE_EXT = "server";

  private final MigrationEngines engines;

  public record RunningEngineCheckResult(boolean success, List<EngineMigrator.Check> checks) {
  }

  private final List<EngineMigrator.Check> checks = new ArrayList<>();

  public RunningEngineChecker(MigrationEngines engines) {
    this.engines = engines;
  }

  public RunningEngineCheckResult check() {
    if (this.engines.mode() == EngineMigrator.Mode.IN_PLACE) {
      // With an empty checks list allMatch is true, so the skipped check counts as success.
      return result();
    }

    var folder = this.engines.origin().location();
    // Files.list inspects only direct children and holds an open directory handle, hence
    // try-with-resources.
    try (Stream<Path> files = Files.list(folder)) {
      var running = files
              .filter(this::isLockFile)
              .toList();

      // When legacy lock files are found, each is reported and ivy.lock is not looked at.
      if (!running.isEmpty()) {
        for (var lockFile : running) {
          nok("Old Axon Ivy Engine is still running " + lockFile.toAbsolutePath());
        }
        return result();
      }

      var lockFile = folder.resolve(LOCK_FILE);
      if (Files.exists(lockFile)) {
        nok("Old Axon Ivy Engine is still running " + lockFile);
        return result();
      }

      ok("Old Axon Ivy Engine seems not to be running");
      return result();

    } catch (IOException ex) {
      // A missing or unreadable folder is not recorded as a failed check; it becomes an unchecked
      // exception naming the folder.
      throw new RuntimeException("Could not list files of " + this.engines.origin().location(), ex);
    }
  }

  private boolean isLockFile(Path f) {
    // String.equals is case-sensitive, so an extension that differs from "server" only in case
    // does not count as a lock file.
    return LEGACY_LOCK_FILE_EXT.equals(PathUtils.toExtension(f));
  }

  private void ok(String msg) {
    checks.add(EngineMigrator.Check.ok(msg));
  }

  private void nok(String msg) {
    checks.add(EngineMigrator.Check.nok(msg));
  }

  private RunningEngineCheckResult result() {
    boolean success = this.checks.stream().allMatch(EngineMigrator.Check::success);
    return new RunningEngineCheckResult(success, this.checks);
  }

}
