/*
 * Validates the user-given path of the old engine installation as a sequence of ok/nok checks:
 * non-blank, parseable, absolute and existing. Each failure stops the sequence except the
 * existence check, whose failure is recorded but still returns the parsed path.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.ivy.engine.migration.EngineMigrator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class LocationChecker {

  private final String oldLocation;

  public record LocationCheckResult(boolean success, List<EngineMigrator.Check> checks, Path location) {
  }

  /**
   * Never cleared, so a second check() call appends to the same list.
   */
  private final List<EngineMigrator.Check> checks = new ArrayList<>();
  private Path path;

  public LocationChecker(String oldLocation) {
    this.oldLocation = oldLocation;
  }

  private void ok(String msg) {
    checks.add(EngineMigrator.Check.ok(msg));
  }

  private void nok(String msg) {
    checks.add(EngineMigrator.Check.nok(msg));
  }

  private void nok(String msg, Exception ex) {
    checks.add(EngineMigrator.Check.nok(msg, ex));
  }

  public LocationCheckResult check() {

    if (oldLocation == null || oldLocation.isBlank()) {
      nok("Location is empty");
      return result();
    }

    ok("Location set to: " + oldLocation);

    path = toPath();

    // toPath() has already recorded the nok, so returning here only stops the sequence.
    if (path == null) {
      return result();
    }

    if (path.isAbsolute()) {
      ok("Location is absolute");
    } else {
      // Relative paths are rejected before the existence test, e.g. "engine/old" fails here
      // without touching the file system.
      nok("Location must be absolute");
      return result();
    }

    if (Files.exists(path)) {
      ok("Location exists: " + path);
    } else {
      nok("Location does not exist: " + path);
    }

    return result();
  }

  private LocationCheckResult result() {
    boolean success = this.checks.stream().allMatch(EngineMigrator.Check::success);
    return new LocationCheckResult(success, this.checks, this.path);
  }

  /**
   * Path.of throws InvalidPathException for a string the default file system cannot parse; the
   * exception is kept on the recorded check.
   */
  private Path toPath() {
    try {
      var path = Path.of(oldLocation);
      return path;
    } catch (Exception ex) {
      nok("Location is not a path " + oldLocation, ex);
      return null;
    }
  }

}
