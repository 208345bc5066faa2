/*
 * Checks that a deployable found through a marker file with an upper-case suffix is valid, and
 * that cleanup deletes that marker.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeployableTest
{
  @Test
  void cleanupDeletesMarkerWithOtherLetterCase(@TempDir Path deployDir) throws Exception
  {
    // The file the marker names is created first, beside it.
    Files.createFile(deployDir.resolve("app.zip"));
    var marker = Files.createFile(deployDir.resolve("app.zip.DODEPLOY"));
    var deployable = Deployable.createWithMarkerFile(marker);
    assertTrue(deployable.isValid());

    deployable.cleanup();
    assertFalse(Files.exists(marker));
  }
}
