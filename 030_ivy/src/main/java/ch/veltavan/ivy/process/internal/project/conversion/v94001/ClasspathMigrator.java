package ch.veltavan.ivy.process.internal.project.conversion.v94001;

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
    if (!cp.exists())
    {
      return;
    }

    try
    {
      String content = read();
      var migrated = content.replace("|**/*.mod|", "|**/*.p.json|");
      write(migrated);
    }
    catch (Exception ex)
    {
      log.error("Failed to convert src_hd exclusion in "+cp, ex);
    }
  }

  private String read() throws Exception
  {
    try(var cpIn = cp.getContents())
    {
      return new String(cpIn.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private void write(String migrated) throws Exception
  {
    try(var inStream = new ByteArrayInputStream(migrated.getBytes(StandardCharsets.UTF_8)))
    {
      // force is false and keepHistory is true, so the previous content goes into local history.
      cp.setContents(inStream, false, true, new NullProgressMonitor());
    }
  }
}
