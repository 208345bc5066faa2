/*
 * Runs the process refactorings over every writable process file of the converter's project,
 * giving each file one unit of a SubMonitor whose total is the file count. Each file gets a fresh
 * ProcessFile sharing the same log and ProcessRefactorings. An exception from one file stops the
 * loop, and the finally blocks still mark both monitors done.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.internal.convert.file.FileCollector;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;

public final class ProcessFiles
{
  private final IIvyProjectConverterLog log;
  private final IIvyProjectConverter converter;
  private final ProcessRefactorings refactorings;

  public ProcessFiles(IIvyProjectConverterLog log, IIvyProjectConverter converter,
          ProcessRefactorings processRefactorings)
  {
    this.log = log;
    this.converter = converter;
    this.refactorings = processRefactorings;
  }

  public void convert(SubMonitor newSub) throws Exception
  {
    IProject project = converter.getProject().getProject();
    // Only writable files matched by ".p.json" are converted.
    List<IFile> javaFiles = new FileCollector(project, ".p.json").collectWritableFiles();
    // The total equals the file count; with no files the loop is skipped and the monitor is simply
    // finished.
    SubMonitor progress = MonitorUtil.begin(newSub, "Convert process files", javaFiles.size());
    try
    {
      for (IFile file : javaFiles)
      {
        // Each file receives exactly one of the parent's work units.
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
    SubMonitor progress = MonitorUtil.begin(newSub, "Convert " + file.getName(), 1);
    try
    {
      // A new ProcessFile per file; the shared refactorings object is only read.
      new ProcessFile(file, log, refactorings).convert();
    }
    finally
    {
      progress.done();
    }
  }
}
