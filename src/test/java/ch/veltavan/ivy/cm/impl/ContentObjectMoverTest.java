/*
 * Creates a file-based cms with one string content object below /Labels. It then tries to move the
 * /Labels folder to a path inside itself.
 */
package ch.veltavan.ivy.cm.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Moves content objects of a file based cms. */
class ContentObjectMoverTest
{
  @Test
  void moveIntoOwnSubtreeIsRefused(@TempDir Path tmp) throws Exception
  {
    Files.createDirectories(tmp.resolve("cms"));
    var cms = new ContentManagementSystemImpl(NioFileSystemProvider.create(tmp).root().folder("cms"), null);
    var folder = cms.root().child().folder("/Labels");
    cms.root().child().string("/Labels/Hello").value().get(Locale.ENGLISH).write().string("Hello");

    // The preemptive timeout stops the test after ten seconds if the move never returns. Within
    // that time the move must fail with IllegalArgumentException.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () ->
        assertThrows(IllegalArgumentException.class, () -> new ContentObjectMover(folder).move("/Labels/Sub/Labels")));
    // The refused move must leave the existing content object in place.
    assertTrue(cms.get("/Labels/Hello").isPresent());
  }
}
