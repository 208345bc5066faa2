/*
 * Runs the Java conversion over a whole project in two halves of its progress. The first half
 * converts every writable `.java` file one at a time, each through its own JavaFile with the
 * shared refactorings. The second half runs an incremental build of the project on a quiet
 * sub-monitor. Files under the top-level `src_dataClasses` folder are skipped, but they still use
 * up their progress tick.
 */
package ch.veltavan.ivy.designer.project.internal.convert.java;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.project.internal.convert.file.FileCollector;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverter;
import ch.veltavan.ivy.designer.project.restricted.convert.IIvyProjectConverterLog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;

public final class JavaFiles
{
  private final IIvyProjectConverterLog log;
  private final IIvyProjectConverter converter;
  private final JavaRefactorings refactorings;

  public JavaFiles(IIvyProjectConverterLog log, IIvyProjectConverter converter, JavaRefactorings refactorings)
  {
    this.log = log;
    this.converter = converter;
    this.refactorings = refactorings;
  }

  @SuppressWarnings("deprecation")
  public void convert(SubMonitor newSub) throws Exception
  {
    var project = this.converter.getProject().getProject();
    final var progress = MonitorUtil.begin(newSub, "Convert Java source files", 2);
    try
    {
      convert(project, MonitorUtil.newSub(progress, 1));
      buildConvertedFiles(project, MonitorUtil.newQuietSub(progress, 1));
    }
    finally
    {
      progress.done();
    }
  }

  private void convert(IProject project, SubMonitor newSub) throws CoreException, Exception
  {
    var javaFiles = new FileCollector(project, "java").collectWritableFiles();
    // One progress tick per collected file, so the total stays correct whether a file is converted
    // or skipped.
    final var progress = MonitorUtil.begin(newSub, "Convert Java source files", javaFiles.size());
    try
    {
      for (IFile file : javaFiles)
      {
        if (isNotGenerated(file))
        {
          convert(file, MonitorUtil.newSub(progress, 1));
        }
        else
        {
          progress.worked(1);
        }
      }
    }
    finally
    {
      progress.done();
    }
  }

  private boolean isNotGenerated(IFile file)
  {
    // Only the first project-relative segment is checked, so `src_dataClasses/a/B.java` is skipped
    // but `src/src_dataClasses/B.java` is not.
    return !file.getProjectRelativePath().segment(0).equals("src_dataClasses");
  }

  private void convert(IFile file, SubMonitor newSub) throws CoreException, Exception
  {
    final var progress = MonitorUtil.begin(newSub, "Convert " + file.getName(), 1);
    try
    {
      // A new JavaFile per file means each file gets its own parse and rewrite; only the
      // refactoring list is shared.
      var javaFile = new JavaFile(file, this.log, this.refactorings);
      javaFile.convert();
    }
    finally
    {
      progress.done();
    }
  }

  private void buildConvertedFiles(IProject project, final SubMonitor progress) throws CoreException
  {
    progress.subTask("");
    project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, progress);
    progress.setTaskName("");
  }

}
