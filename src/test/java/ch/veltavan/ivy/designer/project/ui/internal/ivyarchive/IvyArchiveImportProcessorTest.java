/*
 * Checks that scanning a source directory for Ivy archives does not report a directory whose name
 * ends in .iar.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IvyArchiveImportProcessorTest
{
  @TempDir
  Path tmp;

  @Test
  void directoryNamedLikeArchiveIsNotTakenAsArchive() throws Exception
  {
    // A directory named unpacked.iar with a src subfolder, as an unpacked archive would look; the
    // processor must find zero archives here.
    Files.createDirectories(tmp.resolve("unpacked.iar").resolve("src"));

    var processor = new IvyArchiveImportProcessor();
    processor.setSource(tmp.toString(), true, new NullProgressMonitor());

    assertEquals(0, processor.getIvyArchives().length);
  }
}
