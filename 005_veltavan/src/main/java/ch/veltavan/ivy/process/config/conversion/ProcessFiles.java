package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.file.FileCollector;
import ch.veltavan.util.io.resource.FileResource;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

public final class ProcessFiles
{
  private final ProjectConversionContext context;
  private final ProcessRefactorings refactorings;

  public ProcessFiles(ProjectConversionContext context, ProcessRefactorings processRefactorings)
  {
    this.context = context;
    this.refactorings = processRefactorings;
  }

  public void convert() throws Exception
  {
    // Every file the collector finds for ".p.json" under the project root is converted, one at a
    // time. The first exception stops the remaining files.
    List<FileResource> javaFiles = new FileCollector(context.project().fs().root(), ".p.json").collect();
    for (var file : javaFiles)
    {
      convert(file);
    }
  }

  private void convert(FileResource file) throws CoreException, Exception
  {
    new ProcessFile(context.project(), file, context.log(), refactorings).convert();
  }

}
