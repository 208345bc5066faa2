/*
 * Rewrites a project's .classpath file so that a path exclusion written for *.mod files targets
 * *.p.json instead. The file is read and written as UTF-8.
 */
package ch.veltavan.ivy.process.rdm.impl.convert;

import ch.veltavan.ivy.project.conversion.ProjectConversionLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;

class ClasspathMigrator
{
  private IFile cp;

  ClasspathMigrator(IFile cp)
  {
    this.cp = cp;
  }

  void migrate(ProjectConversionLog log)
  {
    // A missing .classpath is skipped silently, without a log entry.
    if (!cp.exists())
    {
      return;
    }
    try
    {
      var content = read();
      // Only a match bounded by a pipe on both sides is replaced, so an exclusion written
      // differently stays unchanged.
      var updated = content.replace("|**/*.mod|", "|**/*.p.json|");
      write(updated);
    }
    catch (Exception ex)
    {
      // Read and write failures are logged, not rethrown, so the surrounding conversion continues.
      log.error("Failed to convert src_hd exclusion in "+cp, ex);
    }
  }

  private String read() throws Exception
  {
    try (var cpIn = cp.getContents())
    {
      return new String(cpIn.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private void write(String updated) throws Exception
  {
    try (var inStream = new ByteArrayInputStream(updated.getBytes(StandardCharsets.UTF_8)))
    {
      cp.setContents(inStream, false, true, new NullProgressMonitor());
    }
  }
}
