/*
 * Converts each writable XHTML file of the converter's project, with one JsfFile per file.
 * Progress is reported as one unit per file. A failure in one file is logged with its path and the
 * loop continues, so one broken file does not stop the others. The monitor is completed in finally
 * even if a conversion throws.
 */
package ch.veltavan.ivy.designer.project.internal.convert.jsf;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.internal.convert.file.FileCollector;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.SubMonitor;

public class JsfFiles
{
  private final IIvyProjectConverterLog log;
  private final IIvyProjectConverter converter;
  private final JsfRefactorings refactorings;

  public JsfFiles(IIvyProjectConverterLog log, IIvyProjectConverter converter,
          JsfRefactorings refactorings)
  {
    this.log = log;
    this.converter = converter;
    this.refactorings = refactorings;
  }

  public void convert(SubMonitor newSub) throws Exception
  {
    var project = converter.getProject().getProject();
    var jsfFiles = new FileCollector(project, "xhtml").collectWritableFiles();
    var progress = MonitorUtil.begin(newSub, "Convert HTML dialog view files", jsfFiles.size());
    try
    {
      for (var file : jsfFiles)
      {
        try
        {
          convert(file, MonitorUtil.newSub(progress, 1));
        }
        catch (Exception ex)
        {
          log.error("Failed to convert HTML dialog view file '"+file.getFullPath()+"'", ex);
        }
      }
    }
    finally
    {
      progress.done();
    }
  }

  private void convert(IFile file, SubMonitor newSub) throws Exception
  {
    // Each file gets its own single-unit sub-monitor, completed in finally.
    var progress = MonitorUtil.begin(newSub, "Convert "+file.getName(), 1);
    try
    {
      new JsfFile(file, log, refactorings).convert();
    }
    finally
    {
      progress.done();
    }
  }
}
