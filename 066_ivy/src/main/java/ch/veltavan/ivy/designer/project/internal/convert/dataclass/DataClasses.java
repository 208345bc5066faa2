/*
 * Converts the data class files of the converter's project, one after another. It collects the
 * writable, non-derived files whose names end in "ivyClass" and hands each one to a new
 * DataClassFile, sharing the same log and refactorings. The caller's monitor is split into one
 * unit per file. Each file's own monitor is begun and then finished in a finally block, so
 * progress is closed out even when a conversion throws.
 */
package ch.veltavan.ivy.designer.project.internal.convert.dataclass;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.internal.convert.file.FileCollector;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;

public final class DataClasses
{
  private final IIvyProjectConverterLog log;
  private final IIvyProjectConverter converter;
  private final JavaRefactorings refactorings;

  public DataClasses(IIvyProjectConverterLog log, IIvyProjectConverter converter, JavaRefactorings refactorings)
  {
    this.log = log;
    this.converter = converter;
    this.refactorings = refactorings;
  }

  public void convert(SubMonitor newSub) throws Exception
  {
    IProject project = converter.getProject().getProject();
    
    // Collected before any conversion starts, so the size is known when the monitor is begun.
    List<IFile> dataClassFiles = new FileCollector(project, "ivyClass").collectWritableFiles();
    // One unit of work per file; an empty project begins the monitor with zero work and the loop
    // does nothing.
    var progress = MonitorUtil.begin(newSub, "Convert data class files", dataClassFiles.size());
    try
    {
      for (var file : dataClassFiles)
      {
        // Each file consumes exactly one unit of the parent monitor.
        convert(file, MonitorUtil.newSub(progress, 1));
      }
    }
    finally
    {
      progress.done();
    }
  }

  private void convert(IFile file, SubMonitor newSub) throws CoreException, Exception
  {
    var progress = MonitorUtil.begin(newSub, "Convert " + file.getName(), 1);
    try
    {
      // An exception here leaves the loop in convert(SubMonitor), so the files after the failing
      // one are not converted.
      new DataClassFile(file, log, refactorings).convert();
    }
    finally
    {
      progress.done();
    }
  }
}
