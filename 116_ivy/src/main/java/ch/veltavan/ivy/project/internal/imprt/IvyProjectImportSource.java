/*
 * Base class for the ways a project enters the workspace. It holds the source path, a progress
 * cost for the content import, and whether an existing project of the same name may be imported
 * over. Subclasses implement importTo and may override prepareImport, readProjectDescription,
 * existingProjectFound and prepareProject; the runner calls prepareImport, existingProjectFound
 * when needed, importTo and prepareProject in that order. The project description is read lazily
 * once and cached until invalidateProjectDescription clears it.
 */
package ch.veltavan.ivy.project.internal.imprt;

import static ch.veltavan.api.API.checkParameterNotNull;
import static ch.veltavan.api.API.checkTrue;

import ch.veltavan.eclipse.util.EclipseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class IvyProjectImportSource
{
  /**
   * Progress units; the runner uses SHORT_OPERATION per small step and LONG_OPERATION/3 = 2 for
   * opening or refreshing.
   */
  public static final int SHORT_OPERATION = 1;
  public static final int LONG_OPERATION = 6;
  
  protected final Path source;
  private final int importCost;
  private final boolean allowedToOverride;

  private IProjectDescription projectDescription;

  protected IvyProjectImportSource(Path source, int importCost, boolean allowedToOverride)
  {
    checkParameterNotNull(source, "source");
    // A missing source fails at construction, before any runner touches the workspace.
    checkTrue(Files.exists(source), "Project can't be imported, because '"+source+"' does not exist!");
    this.source = source;
    this.importCost = importCost;
    this.allowedToOverride = allowedToOverride;
  }

  protected void prepareImport(IProgressMonitor monitor) throws CoreException
  {
    // do nothing by default
  }
  
  protected abstract void importTo(IProject project, IProgressMonitor monitor) throws CoreException;
  
  final int importCost()
  {
    return importCost;
  }
  
  final IProjectDescription getProjectDescription() throws CoreException
  {
    // Null marks the description as not yet read; the runner reads it before prepareImport, so a
    // subclass that changes the source there must invalidate it to get a new name.
    if (projectDescription == null)
    {
      projectDescription = readProjectDescription();
    }
    return projectDescription;
  }

  protected final void invalidateProjectDescription()
  {
    projectDescription = null;
  }
  
  protected IProjectDescription readProjectDescription() throws CoreException
  {
    try
    {
      // Expects the .project file directly inside the source directory.
      Path projectDescriptionPath = source.resolve(IProjectDescription.DESCRIPTION_FILE_NAME);
      try (InputStream is = Files.newInputStream(projectDescriptionPath))
      {
        return readProjectDescription(is);
      }
    }
    catch (IOException ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }    
  }

  protected IProjectDescription readProjectDescription(InputStream is) throws CoreException
  {
    return ResourcesPlugin.getWorkspace().loadProjectDescription(is);
  }

  protected void existingProjectFound() throws CoreException
  {
    // Throws IllegalArgumentException rather than CoreException, which stops this source before
    // importTo, and with it every later source.
    if (!allowedToOverride)
    {
      throw new IllegalArgumentException("Project '"+getProjectDescription().getName()+"' can't be imported, because it already exists");      
    }
  }
  
  protected void prepareProject(IProject project, IProgressMonitor monitor) throws CoreException
  {
    // do nothing by default
  }
}
