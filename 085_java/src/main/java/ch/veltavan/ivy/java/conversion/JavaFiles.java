/*
 * Converts every Java file of a project except those under src_dataClasses, and then builds the
 * project so the changed sources are compiled. Each file gets its own JavaFile, and all of them
 * share the same refactorings. The build is an incremental Eclipse build in the embedded designer.
 * Otherwise the JDT compiler runs with -proceedOnError, and a runtime failure is only logged.
 */
package ch.veltavan.ivy.java.conversion;

import ch.veltavan.ivy.java.JavaCompiler;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.file.FileCollector;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public final class JavaFiles
{
  private static final Logger LOGGER = Logger.getLogger(JavaFiles.class);
  private final ProjectConversionContext context;
  private final JavaRefactorings refactorings;
  
  public JavaFiles(ProjectConversionContext context, JavaRefactorings refactorings)
  {
    this.context = context;
    this.refactorings = refactorings;
  }
  
  public void convert() throws Exception
  {
    convert(context.project());
    buildConvertedFiles(EclipseProjectMapper.from(context.project()));
  }

  private void convert(Project project) throws CoreException, Exception
  {
    // Collects the files from the project's file-system root, passing "java" to the collector.
    List<FileResource> javaFiles = new FileCollector(project.fs().root(), "java").collect();
    for (FileResource file : javaFiles)
    {
      if (isNotGenerated(file))
      {
        convert(file);
      }
    }
  }

  private boolean isNotGenerated(FileResource file)
  {
    // Only the first path segment is checked: src_dataClasses/a/B.java is skipped, while
    // src/a/B.java is converted.
    return !"src_dataClasses".equals(file.path().segment(0));
  }

  private void convert(FileResource file) throws CoreException, Exception
  {
    new JavaFile(context.project(), file, context.log(), refactorings).convert();
  }
  
  private void buildConvertedFiles(IProject project) throws CoreException
  {
    if (EngineMode.is(EngineMode.DESIGNER_EMBEDDED))
    {
      compileOnEclipse(project);
    }
    else
    {
      compileOnEngine(project);
    }
  }

  private void compileOnEclipse(IProject project) throws CoreException
  {
    project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, new NullProgressMonitor());
  }

  private void compileOnEngine(IProject project)
  {
    // -proceedOnError keeps the compiler going past compile errors in the converted sources.
    var args = JdtCompiler.JdtCompilerArguments.create().addOption("-proceedOnError");
    var compiler = JavaCompiler.of(project);
    compiler.setJdtArgs(args);
    try
    {
      compiler.compile();
    }
    catch (RuntimeException ex)
    {
      LOGGER.debug("Java compilation failed for project "+project.getName(), ex);
    }
  }
}
