/*
 * Finds a licence for the migration and verifies it, reporting the outcome as a LicenceCheckResult
 * rather than throwing.
 */
package ch.veltavan.ivy.engine.migration.impl;

import ch.veltavan.licence.InvalidLicenceException;
import ch.veltavan.licence.LicenceInstaller;
import ch.veltavan.licence.SignedLicence;
import ch.veltavan.licence.SystemLicence;

import java.nio.file.Path;

public class LicenceChecker {

  private final Path oldLocation;

  public record LicenceCheckResult(boolean success,
          String message,
          SignedLicence licence) {
  }

  public LicenceChecker(Path oldLocation) {
    this.oldLocation = oldLocation;
  }

  public LicenceCheckResult check() {
    try {

      // The installed licence takes precedence; the file in the old location's configuration
      // folder is read only when no licence is installed.
      var licence = LicenceInstaller.instance().getLicence();
      if (licence == null) {
        licence = LicenceInstaller.getLicenceFromFile(oldLocation.resolve("configuration"));
      }

      if (licence == null) {
        return new LicenceCheckResult(false, "No licence found", null);
      }

      try {
        SystemLicence.verify(licence);
        return new LicenceCheckResult(true, "Licence valid", licence);
      } catch (InvalidLicenceException ex) {
        return new LicenceCheckResult(false, ex.getMessage(), licence);
      }

    } catch (Exception ex) {
      return new LicenceCheckResult(false, "Licence invalid: " + ex.getMessage(), null);
    }
  }

}
