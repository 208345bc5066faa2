/*
 * Runs a list of import sources inside one workspace operation and collects the imported projects
 * into a result. run wraps runInWorkspace in IWorkspace.run, and importProject takes each source
 * through a fixed order: prepare, create or detect an existing project, import content, open or
 * refresh, prepare the project, then record it. The result's ivy project lookups ask the manager
 * to wait for each recorded project with a timeout.
 */
package ch.veltavan.ivy.project.internal.imprt;

import static ch.veltavan.eclipse.util.EclipseUtil.ensureProgressMonitor;
import static ch.veltavan.eclipse.util.MonitorUtil.newSub;
import static ch.veltavan.ivy.project.internal.imprt.IvyProjectImportSource.LONG_OPERATION;
import static ch.veltavan.ivy.project.internal.imprt.IvyProjectImportSource.SHORT_OPERATION;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectImporter.IIvyProjectImportResult;
import ch.veltavan.ivy.project.IIvyProjectImporter.IIvyProjectImporterRunner;
import ch.veltavan.ivy.project.internal.IvyProjectManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

final class IvyProjectImportRunner implements IIvyProjectImporterRunner
{
  /**
   * Processed in list order; a CoreException or IllegalArgumentException from one source stops the
   * loop, so later sources are not imported.
   */
  private final List<IvyProjectImportSource> importSources;
  /**
   * Created once and filled during the run, so running the same runner twice appends the projects
   * again.
   */
  private final ImportResult result;
  private final IWorkspace workspace;

  IvyProjectImportRunner(IvyProjectManager manager, List<IvyProjectImportSource> importSources)
  {
    this.importSources = importSources;
    workspace = ResourcesPlugin.getWorkspace();
    this.result = new ImportResult(manager);
  }
  
  @Override
  public IIvyProjectImportResult run() throws CoreException
  {
    // Without a caller monitor, progress is discarded.
    return run(new NullProgressMonitor());
  }

  @Override
  public IIvyProjectImportResult run(IProgressMonitor monitor) throws CoreException
  {
    monitor = ensureProgressMonitor(monitor);
    // IWorkspace.run batches resource change notifications until all imports have finished.
    workspace.run(this::runInWorkspace, monitor);
    return result;
  }

  private void runInWorkspace(IProgressMonitor monitor) throws CoreException
  {
    // No sources means nothing is imported and the returned result is empty; project() on that
    // result throws IndexOutOfBoundsException.
    if (importSources.isEmpty())
    {
      return;
    }
    // A single source reports straight to the caller's monitor; with several sources each gets one
    // unit, for example three sources each get a third.
    if (importSources.size() == 1)
    {
      importProject(importSources.get(0), monitor);
    }
    else
    {      
      monitor.beginTask("", importSources.size());
      try
      {
        for (var importSource : importSources)
        {
          importProject(importSource, newSub(monitor, 1));
        }
      }
      finally
      {
        monitor.done();
      }
    }
  }

  private void importProject(IvyProjectImportSource importSource, IProgressMonitor monitor) throws CoreException
  {
    // The extra 5 units cover prepareImport (1), create (1), open or refresh (LONG_OPERATION/3 =
    // 2) and prepareProject (1); when the project already exists, the create unit is never
    // consumed.
    monitor.beginTask("Importing project "+importSource.getProjectDescription().getName()+" ...",
            importSource.importCost()+5);
    try
    {
      importSource.prepareImport(newSub(monitor, SHORT_OPERATION));
      IProject project = workspace.getRoot().getProject(importSource.getProjectDescription().getName());
      // The description must be read before this point, because the project handle is looked up by
      // its name.
      if (!project.exists())
      {
        project.create(importSource.getProjectDescription(), newSub(monitor, SHORT_OPERATION));
      }
      else
      {
        // The source decides whether to continue; the base class throws unless overriding is
        // allowed.
        importSource.existingProjectFound();
      }
      importSource.importTo(project, newSub(monitor, importSource.importCost()));
      // A closed project is opened, while an open one is refreshed to depth infinite so the
      // workspace picks up the files importTo wrote.
      if (!project.isOpen())
      {
        project.open(newSub(monitor, LONG_OPERATION/3));
      }
      else
      {
        project.refreshLocal(IResource.DEPTH_INFINITE, newSub(monitor, LONG_OPERATION/3));
      }
      importSource.prepareProject(project, newSub(monitor, SHORT_OPERATION));
      // A project is recorded only after every step before it has succeeded.
      result.addProject(project);
    }
    finally
    {
      monitor.done();
    }
  }
  
  private static final class ImportResult implements IIvyProjectImportResult
  {
    /**
     * Default wait of 10 000 ms.
     */
    private static final long TEN_SECONDS = TimeUnit.SECONDS.toMillis(10);
    
    private final List<IProject> projects;
    private final IvyProjectManager manager;

    private ImportResult(IvyProjectManager manager)
    {
      this.projects = new ArrayList<>();
      this.manager = manager;
    }
    
    @Override
    public IProject project()
    {
      // Returns the first project in import order.
      return projects.get(0);
    }

    @Override
    public IIvyProject ivyProject() throws TimeoutException
    {
      return ivyProject(TEN_SECONDS);
    }
    
    @Override
    public IIvyProject ivyProject(long timeoutInMillis) throws TimeoutException
    {
      return manager.waitForIvyProject(project(), timeoutInMillis);
    }

    @Override
    public List<IProject> allProjects()
    {
      // Read-only view; projects added later stay visible through it.
      return Collections.unmodifiableList(projects);
    }
    
    @Override
    public List<IIvyProject> allIvyProjects() throws TimeoutException
    {
      return allIvyProjects(TEN_SECONDS);
    }
    
    @Override
    public List<IIvyProject> allIvyProjects(long timeoutInMillis) throws TimeoutException
    {
      List<IIvyProject> ivyProjects = new ArrayList<>(projects.size());
      for (var project : projects)
      {
        // Each project gets the full timeout, so three projects at the default can wait up to 30
        // seconds in total.
        ivyProjects.add(manager.waitForIvyProject(project, timeoutInMillis));
      }
      return ivyProjects;
    }

    private void addProject(IProject project)
    {
      projects.add(project);
    }
  }
}
