/*
 * Keeps one IvyProject wrapper per process model version and keeps that cache in step with
 * application configuration events and Eclipse workspace changes. doStart registers a
 * configuration listener, a resource change listener and the adapter factory, and doStop removes
 * the same instances again. Projects are created inside one workspace operation, which afterwards
 * wakes any thread blocked in waitForIvyProject through the shared projectCreatedMonitor.
 * Workspace deltas on a project's .project file or open state create, relocate or delete process
 * model versions, and pre-delete or pre-close events deactivate them first. The class also looks
 * up builder and source generator extensions and packs projects into ivy archives.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ActivityOperationState;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.builder.IIvyBuilderProvider;
import ch.veltavan.ivy.builder.IIvySourceGeneratorProvider;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.java.restricted.classpath.MavenDependencies;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectImporter;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.ProjectInitParameters;
import ch.veltavan.ivy.project.internal.imprt.IvyProjectImporter;
import ch.veltavan.ivy.project.restricted.ProjectCreatedEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.google.inject.Injector;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Manager for {@link IIvyProject} instances
 *
 */
@Singleton
@StartAfter(IApplicationConfigurationManager.class)
@SuppressWarnings("restriction")
public class IvyProjectManager extends AbstractManager implements IIvyProjectManager
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyProjectManager.class);

  /**
   * Job family to wait on delete all jobs
   */
  public static final Object FAMILY_DELETE_JOB = new Object();

  /**
   * Job family to wait on all reference update all jobs
   */
  public static final Object FAMILY_REFERENCE_UPDATE_JOB = new Object();

  /**
   * Cache of wrappers keyed by process model version; all reads and writes synchronize on the map
   * itself. Versions without an Eclipse project are never stored, so they are looked up again on
   * every call.
   */
  private final Map<IProcessModelVersion, IvyProject> projects = new HashMap<>();

  private final IApplicationConfigurationManager appConfigManager;
  private final IApplicationRepository apps;
  /**
   * Listener instances are created once so that doStop can unregister the very objects doStart
   * registered.
   */
  private final IApplicationConfigurationListener listener = new ApplicationConfigurationListener();
  private final IResourceChangeListener resourceChangeListener = new ResourceChangeListener();
  private final IvyProjectAdapterFactory adapterFactory = new IvyProjectAdapterFactory(this);
  private final IResourceDataModelProviderManager dataModelProviderManager;
  private final IResourcePersistencyService resourcePersistencyService;
  private final IJavaConfigurationManager javaConfigurationManager;
  private final IIvyExtensionPointManager extensionPointManager;
  /**
   * Filled lazily on first call of getIvySourceGeneratorProviders and then reused.
   */
  private List<IIvySourceGeneratorProvider> availableIvySourceGeneratorProviders;
  /**
   * Lock and condition shared by createIvyProject, which calls notifyAll when its operation ends,
   * and waitForIvyProject, which waits on it.
   */
  private final Object projectCreatedMonitor = new Object();
  
  /**
   * Field injection runs after the constructor, so the injector is only usable from methods; it
   * fills the members of each IvyProjectInitializer before init.
   */
  @Inject
  private Injector injector;

  /**
   * Creates a new ivy project manager.
   */
  @Inject
  public IvyProjectManager(IResourcePersistencyService resourcePersistencyService,
          IApplicationConfigurationManager applicationConfigurationManager,
          IApplicationRepository apps, IResourceDataModelProviderManager dataModelProviderManager,
          IJavaConfigurationManager javaConfigurationManager, IIvyExtensionPointManager extensionPointManager)
  {
    this.resourcePersistencyService = resourcePersistencyService;
    this.appConfigManager = applicationConfigurationManager;
    this.apps = apps;
    this.dataModelProviderManager = dataModelProviderManager;
    this.javaConfigurationManager = javaConfigurationManager;
    this.extensionPointManager = extensionPointManager;
  }

  @Override
  public String getName()
  {
    return "Project Manager";
  }

  @Override
  protected void doStart()
  {
    // Listeners are attached before the adapters, so changes arriving during start already reach
    // this manager.
    appConfigManager.addApplicationConfigurationListener(listener);
    resourcePersistencyService.addResourceChangeListener(resourceChangeListener);
    // outside OSGi no plugin.xml registers the adaptations IProcessModelVersion, IResource, IResourceDataModel -> IIvyProject
    IvyAdapterManager.getAdapterManager().registerAdapters(adapterFactory, IProcessModelVersion.class);
    IvyAdapterManager.getAdapterManager().registerAdapters(adapterFactory, IResource.class);
    IvyAdapterManager.getAdapterManager().registerAdapters(adapterFactory, IResourceDataModel.class);
  }

  @Override
  protected void doStop()
  {
    // Mirrors doStart, removing the same listener and factory instances for the same three
    // adaptable types.
    appConfigManager.removeApplicationConfigurationListener(listener);
    resourcePersistencyService.removeResourceChangeListener(resourceChangeListener);
    IvyAdapterManager.getAdapterManager().unregisterAdapters(adapterFactory, IProcessModelVersion.class);
    IvyAdapterManager.getAdapterManager().unregisterAdapters(adapterFactory, IResource.class);
    IvyAdapterManager.getAdapterManager().unregisterAdapters(adapterFactory, IResourceDataModel.class);
  }

  public IResourceDataModelProviderManager getDataModelProviderManager()
  {
    return dataModelProviderManager;
  }

  @Override
  public IIvyProject createIvyProject(ProjectInitParameters initParams, IProgressMonitor progressMonitor)
  {
    // One-element array because the lambda may only capture effectively final locals; it carries
    // the created project out of the workspace runnable.
    final IIvyProject[] newProject = new IIvyProject[] { null };
    progressMonitor = EclipseUtil.ensureProgressMonitor(progressMonitor);
    // The whole creation runs as one workspace operation; any exception inside is turned into a
    // CoreException, because that is all IWorkspaceRunnable.run may throw.
    IWorkspaceRunnable operation = monitor ->
    {
      monitor.beginTask("Creating ivy project.", 7);
      monitor.subTask("");
      try
      {
        // A non-null project means the name is already taken; the PersistencyException thrown here
        // is wrapped by the catch below and unwrapped again after run returns.
        IProject project = resourcePersistencyService.getEclipseProject(initParams.getName());
        if (project != null)
        {
          throw new PersistencyException("Project "+initParams.getName()+" already exists");
        }
        
        IProcessModelVersion pmv = createProcessModelVersion(initParams.getAppName(), initParams.getName(), initParams.getLocation());
        IIvyProject ivyProject = getIvyProject(pmv);
        newProject[0] = ivyProject;
        project = ivyProject.getProject();
        IvyProjectInitializer projectInitializer = new IvyProjectInitializer(ivyProject);
        // Members must be injected before init, since the initializer depends on injected
        // collaborators.
        injector.injectMembers(projectInitializer);
        projectInitializer.init(initParams);
      }
      catch (Exception ex)
      {
        throw EclipseUtil.createCoreException(ex);
      }
      finally
      {
        monitor.done();
        // Notifying in finally wakes waiters on success and on failure alike; they re-check and
        // keep waiting until their own deadline if no project appeared.
        synchronized (projectCreatedMonitor)
        {
          projectCreatedMonitor.notifyAll();
        }
      }
    };
    try
    {
      // AVOID_UPDATE asks the workspace to hold back intermediate resource change notifications
      // until the operation ends.
      resourcePersistencyService.run(operation, resourcePersistencyService.findMember(new Path("")), IWorkspace.AVOID_UPDATE, progressMonitor);
    }
    catch (CoreException ex)
    {
      // Unwraps the cause: a PersistencyException is rethrown unchanged, a
      // ResourceDataModelException is wrapped directly, and anything else wraps the whole
      // CoreException.
      Throwable exception;
      if ((exception = ex.getStatus().getException()) instanceof PersistencyException)
      {
        PersistencyException persistencyException = (PersistencyException)exception;
        throw persistencyException;
      }
      else
      {
        if (ex.getStatus().getException() instanceof ResourceDataModelException)
        {
          throw new PersistencyException(ex.getStatus().getException());
        }
        else
        {
          throw new PersistencyException(ex);
        }
      }
    }
    return newProject[0];
  }

  @Override
  public IIvyProject createIvyProjectOnEngine(ProjectInitParameters initParams, IProcessModelVersion pmv)
  {
    // Unlike createIvyProject, this runs outside a workspace operation, performs no existence
    // check and does not notify projectCreatedMonitor.
    IIvyProject ivyProject = getIvyProject(pmv);
    IvyProjectInitializer projectInitializer = new IvyProjectInitializer(ivyProject);
    injector.injectMembers(projectInitializer);
    try
    {
      projectInitializer.initOnEngine(initParams);
      return ivyProject;
    }
    catch (Exception ex)
    {
      // A PersistencyException passes through unchanged; every other exception is wrapped once.
      throw (ex instanceof PersistencyException) ? (PersistencyException)ex : new PersistencyException(ex);
    }
  }

  private IProcessModelVersion createProcessModelVersion(String projectName)
  {
    // Workspace-triggered creation always targets the application named designer, with a null
    // location.
    return createProcessModelVersion("designer", projectName, null);
  }
  
  private IProcessModelVersion createProcessModelVersion(String appName, String projectName, URI location)
  {
    // A fresh DesignerProjectManager is built for every call, scoped to the given application
    // name.
    return new DesignerProjectManager(appName).createProcessModelVersion(projectName, location);
  }
  
  /**
   * Synchronized on this manager, so concurrent callers serialize among this instance's
   * synchronized methods only.
   */
  @Override
  public synchronized IApplication getOrCreateDesignerApplication()
  {
    return new DesignerProjectManager("designer").getOrCreateDesignerApplication();
  }

  @Override
  public IIvyProject getIvyProject(IProject project)
  {
    IProcessModelVersion pmv = ProcessModelVersionMapper.from(project);
    if (pmv == null)
    {
      // Resources that map to no process model version give null rather than an exception.
      return null;
    }
    return getIvyProject(pmv);
  }

  @Override
  public IIvyProject getIvyProject(IProcessModelVersion pmv)
  {
    synchronized (this.projects)
    {
      // HashMap.computeIfAbsent records no entry when createIvyProject returns null, so the lookup
      // repeats on later calls.
      return this.projects.computeIfAbsent(pmv, this::createIvyProject);
    }
  }

  private IvyProject createIvyProject(IProcessModelVersion pmv)
  {
    // Returns null while the version has no Eclipse project, for example before its resources
    // exist.
    if (IProcessModelVersionInternal.of(pmv).getEclipseProject() == null)
    {
      LOGGER.debug("Ignore pmv '" + pmv.getName() + "', resources not found.");
      return null;  
    }
    return new IvyProject(this, pmv);
  }

  @Override
  public IIvyProject getIvyProject(String projectName)
  {
    try
    {
      // Linear scan over all versions; the first whose Eclipse project name equals projectName
      // wins. A version deleted during the scan ends the search with null.
      for (IProcessModelVersion pmv : this.appConfigManager.getProcessModelVersions())
      {
        if (IProcessModelVersionInternal.of(pmv).getEclipseProject() != null && IProcessModelVersionInternal.of(pmv).getEclipseProject().getName().equals(projectName))
        {
          return getIvyProject(pmv);
        }
      }
    }
    catch (PersistentObjectDeletedException ex)
    {
      return null;
    }
    return null;
  }

  @Override
  public List<IIvyProject> getIvyProjects()
  {
    // Versions without Eclipse resources yield null from getIvyProject and are skipped.
    ArrayList<IIvyProject> allProjects = new ArrayList<>();
    for (IProcessModelVersion pmv : this.appConfigManager.getProcessModelVersions())
    {
      IIvyProject project = getIvyProject(pmv);
      if (project != null)
      {
        allProjects.add(project);
      }
    }
    return allProjects;
  }
  
  void applicationDeleted(Object objectKey)
  {
    synchronized (this.projects)
    {
      // Iterates a copy of the values so entries can be removed from the map inside the loop
      // without a ConcurrentModificationException.
      ArrayList<IvyProject> ivyProjects = new ArrayList<IvyProject>(this.projects.values());
      for (IvyProject project : ivyProjects)
      {
        try
        {
          IProcessModelVersion pmv = project.getProcessModelVersion();
          IApplication app = null;
          try
          {
            // A deleted application is reported by exception; swallowing it leaves app null, and
            // such a project is dropped like one of the deleted application.
            app = pmv.getApplication();
          }
          catch (PersistentObjectDeletedException e)
          {}
          if (app == null || objectKey.equals(app.getId()))
          {
            // Removes by the version key, so the next getIvyProject call builds a new wrapper if
            // the version still exists.
            this.projects.remove(pmv);
          }
        }
        catch (PersistencyException ex)
        {
          // A failure for one project is logged and the loop moves on to the others.
          LOGGER.error(ex.getLocalizedMessage(), ex);
        }
      }
    }
  }

  void processModelDeleted(Object objectKey)
  {
    synchronized (this.projects)
    {
      // Same pattern as applicationDeleted, keyed on the process model instead of the application.
      ArrayList<IvyProject> ivyProjects = new ArrayList<>(this.projects.values());
      for (IvyProject ivyProject : ivyProjects)
      {
        try
        {
          IProcessModelVersion pmv = ivyProject.getProcessModelVersion();
          IProcessModel pm = null;
          try
          {
            // A deleted process model leaves pm null, and the project is then removed as well.
            pm = pmv.getProcessModel();
          }
          catch (PersistentObjectDeletedException e)
          {}
          if (pm == null || objectKey.equals(pm.getId()))
          {
            this.projects.remove(pmv);
          }
        }
        catch (PersistencyException ex)
        {
          LOGGER.error(ex.getLocalizedMessage(), ex);
        }
      }
    }
  }

  void processModelVersionChanged(Object objectKey)
  {
    synchronized (this.projects)
    {
      ArrayList<IvyProject> ivyProjects = new ArrayList<IvyProject>(this.projects.values());
      for (IvyProject project : ivyProjects)
      {
        IProcessModelVersionInternal pmv = (IProcessModelVersionInternal) project.getProcessModelVersion();
        // A version that matches the key but is still ready keeps its cached wrapper; only a
        // matching, not ready version is evicted.
        if (objectKey.equals(pmv.getId()) && !pmv.isReady())
        {
          this.projects.remove(pmv);
        }
      }
    }
  }

  /**
   * Dispatches only deletions of applications and process models and changes of versions; every
   * other event kind is ignored.
   */
  private class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {
    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      if (event.objectKind() == IApplication.class)
      {
        if (event.kind() == ModificationKind.DELETED)
        {
          applicationDeleted(event.objectKey());
        }
      }
      else if (event.objectKind() == IProcessModel.class)
      {
        if (event.kind() == ModificationKind.DELETED)
        {
          processModelDeleted(event.objectKey());
        }
      }
      else if (event.objectKind() == IProcessModelVersion.class)
      {
        if (event.kind() == ModificationKind.CHANGED)
        {
          processModelVersionChanged(event.objectKey());
        }
      }
    }
  }

  IJavaConfigurationManager getJavaConfigurationManager()
  {
    return this.javaConfigurationManager;
  }

  private void stopProcessModelAndVersion(IProject project)
  {
    try
    {
      IProcessModelVersion pmv = ProcessModelVersionMapper.from(project);
      if (pmv != null)
      {
        IProcessModel pm = pmv.getProcessModel();
        // The version is deactivated before its process model, then both are polled until they
        // report INACTIVE.
        pmv.deactivate();
        pm.deactivate();
        waitForDeactivation(pm, pmv);
      }
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Error while stopping PM/PMV of project " + project.getName(), ex);
    }
  }
  

  private void waitForDeactivation(IProcessModel processModel, IProcessModelVersion processModelVersion)
  {
    try
    {
      // Polls at most 75 times with 200 ms sleeps: the counter goes 74, 73, ... 0 across 75
      // sleeps, and the 76th failed check drops it to -1 and gives up, about 15 seconds in all.
      int counter = 75;
      // poll until both PM and PMV are inactive or the attempts are used up
      while (processModelVersion.getActivityOperationState() != ActivityOperationState.INACTIVE ||
             processModel.getActivityOperationState() != ActivityOperationState.INACTIVE)
      {
        if (--counter < 0)
        {
          // The fresh Exception only supplies a stack trace for the log; the caller continues as
          // if deactivation had finished.
          LOGGER.error("Timeout while waiting for activity state <INACTIVE> PM and PMV.", new Exception());
          return;
        }
        Thread.sleep(200);
      }
    }
    catch (InterruptedException ex)
    {
      LOGGER.error("Error while waiting for activity state <INACTIVE> PM and PMV.", new Exception());
    }
  }

  private void projectDeleted(IProject project)
  {
    try
    {
      // The mapping is only checked for existence here; the actual deletion is done asynchronously
      // by DeletePmvJob.
      IProcessModelVersion pmv = ProcessModelVersionMapper.from(project);
      if (pmv == null)
      {
        // do nothing,
        // if there is no pmv associated with the project.
        return;
      }
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("PMV for project " + project.getName() + " could not be accessed.", ex);
      return;
    }
    createDeleteJobAndScheduleAsSystem(project);
  }
  
  private void createDeleteJobAndScheduleAsSystem(final IProject project)
  {
    // The project as scheduling rule keeps the job from running alongside other jobs that hold the
    // project; system jobs are hidden from the progress UI.
    Job deleteJob = new DeletePmvJob(project);
    deleteJob.setRule(project);
    deleteJob.setSystem(true);
    deleteJob.schedule();
  }
  
  private class DeletePmvJob extends Job
  {
    private final IProject project;

    public DeletePmvJob(IProject project)
    {
      super("Delete process model and process model version of project '" + project.getName() + "'");
      this.project = project;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
      try
      {
        // The job always reports OK; a failed deletion is only logged.
        deleteProcessModelVersion(this.project.getName(), monitor);
        LOGGER.debug("Project {0} was deleted", this.project);
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Could not delete process model version", ex);
      }
      return Status.OK_STATUS;
    }

    private void deleteProcessModelVersion(String projectName, IProgressMonitor monitor)
    {
      monitor = EclipseUtil.ensureProgressMonitor(monitor);
      try
      {
        // Only the designer application is searched; without it there is nothing to delete.
        IApplication app = IvyProjectManager.this.apps.designer().orElse(null);
        if (app == null)
        {
          return;
        }
        // The process model is looked up by project name and force-deleted only if it exists.
        IProcessModel pm = app.findProcessModel(projectName);
        if (pm != null)
        {
          ((IApplicationInternal) app).forceDeleteProcessModel(projectName);
        }
      }
      finally
      {
        monitor.done();
      }
    }

    @Override
    public boolean belongsTo(Object family)
    {
      return FAMILY_DELETE_JOB.equals(family);
    }
  }
  
  private void projectCreated(IProject project, boolean openDemoProcesses) throws CoreException
  {
    LOGGER.debug("Project {0} was created", project);
    // Only existing, open projects carrying the ivy project nature get a process model version.
    if (!project.exists() || !project.isOpen()
            || !project.hasNature("ch.veltavan.ivy.project.IvyProjectNature"))
    {
      return;
    }
    LOGGER.debug("PMV for project {0} created", project);
    IProcessModelVersion pmv = createProcessModelVersion(project.getName());
    ensureSourceFolders(project);
    ((IApplicationInternal) pmv.getApplication()).reloadConfig();
    // The flag is true only when the .project file was added; a changed .project file creates the
    // version without publishing the event.
    if (openDemoProcesses)
    {
      IEventBus.getInstance().publish(new ProjectCreatedEvent(project));
    }
  }
  
  private void ensureSourceFolders(final IProject project) throws JavaModelException
  {
    // Read-only projects are left untouched, since folders could not be created in them.
    if (project.getResourceAttributes().isReadOnly())
    {
      return;
    }
    boolean sourceFoldersExists = true;
    // First pass only detects whether any source folder is missing both in the workspace and on
    // disk, stopping at the first one.
    final IJavaProject javaProject = JavaCore.create(project);
    for (IClasspathEntry entry : javaProject.getRawClasspath())
    {
      if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
      {
        IFolder sourceFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(entry.getPath());
        if (!sourceFolder.exists() && (sourceFolder.getLocation() == null || !sourceFolder.getLocation().toFile().exists()))
        {
          sourceFoldersExists = false;
          break;
        }
      }
    }
    if (!sourceFoldersExists)
    {
      // Creation is deferred to a job that reads the raw classpath again and creates each source
      // folder still missing at that time.
      Job job = new Job("Creates source folders")
      {
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
          try
          {
            for (IClasspathEntry entry : javaProject.getRawClasspath())
            {
              if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE)
              {
                IFolder srcFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(entry.getPath());
                if (!srcFolder.exists() && (srcFolder.getLocation() == null || !srcFolder.getLocation().toFile().exists()))
                {
                  EclipseResourceUtil.createFolder(srcFolder, monitor);
                }
              }
            }
          }
          catch (CoreException ex)
          {
            return EclipseUtil.createErrorStatus(ex);
          }
          return Status.OK_STATUS;
        }
      };
      // The project as rule serializes folder creation with other jobs on the same project.
      job.setRule(project);
      job.schedule();
    }
  }

  private class ResourceChangeListener implements IResourceChangeListener
  {
    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
      try
      {
        // PRE_DELETE and PRE_CLOSE events carry the project resource, so process models are
        // stopped before the project disappears; other events are handled by walking their delta.
        boolean isPreDeleteOrPreCloseEvent = event.getType() == IResourceChangeEvent.PRE_DELETE
                || event.getType() == IResourceChangeEvent.PRE_CLOSE;
        boolean isProjectResource = event.getResource() != null
                && event.getResource().getType() == IResource.PROJECT;
        if (isPreDeleteOrPreCloseEvent && isProjectResource)
        {
          stopProcessModelAndVersion(event.getResource().getProject());
        }
        else if (event.getDelta() != null)
        {
          event.getDelta().accept(new ResourceChangeVisitor());
        }
      }
      catch (CoreException ex)
      {
        // Errors are logged and not rethrown, so one bad delta does not disturb other resource
        // listeners.
        LOGGER.error("Could not update process model versions with changed workspace state", ex);
      }
    }
  }

  private class ResourceChangeVisitor implements IResourceDeltaVisitor
  {
    @Override
    public boolean visit(final IResourceDelta delta) throws CoreException
    {
      if (delta.getResource().getType() == IResource.ROOT)
      {
        // Returning true descends from the workspace root into its projects.
        return true;
      }
      if (delta.getResource().getType() == IResource.PROJECT)
      {
        if (wasProjectOpened(delta))
        {
          projectOpened(delta.getResource().getProject());
        }
        else if (wasProjectClosed(delta))
        {
          projectClosed(delta.getResource().getProject());
        }
        else if (wasProjectMovedOrRenamed(delta))
        {
          projectMovedOrRenamed(delta.getResource().getProject());
        }
        // Projects are always descended into so their direct children, including the .project
        // file, get visited.
        return true;
      }
      // Only direct children of a project are examined; returning false keeps the walk out of
      // deeper folders.
      if (delta.getResource().getParent().getType() == IResource.PROJECT)
      {
        if (wasProjectCreated(delta) || wasProjectChanged(delta))
        {
          // wasProjectCreated is passed as openDemoProcesses, so the created event fires only for
          // an added .project file.
          projectCreated(delta.getResource().getProject(), wasProjectCreated(delta));
        }
        else if (wasProjectDeleted(delta))
        {
          projectDeleted(delta.getResource().getProject());
        }
      }
      return false;
    }

    private boolean wasProjectCreated(final IResourceDelta delta)
    {
      // The delta kind is a bit mask, so each kind is tested with a bitwise and.
      if (isProjectFile(delta) && (delta.getKind() & IResourceDelta.ADDED) != 0)
      {
        return true;
      }
      return false;
    }

    private boolean wasProjectChanged(final IResourceDelta delta)
    {
      if (isProjectFile(delta) && (delta.getKind() & IResourceDelta.CHANGED) != 0)
      {
        return true;
      }
      return false;
    }

    private boolean wasProjectDeleted(final IResourceDelta delta)
    {
      if (isProjectFile(delta) && (delta.getKind() & IResourceDelta.REMOVED) != 0)
      {
        return true;
      }
      return false;
    }

    private boolean wasProjectMovedOrRenamed(IResourceDelta delta)
    {
      // Any project description change is handled as a move or rename, which only updates the
      // version's location.
      if ((delta.getFlags() & IResourceDelta.DESCRIPTION) != 0)
      {
        return true;
      }
      return false;
    }

    private boolean isProjectFile(final IResourceDelta delta)
    {
      // True only for a file named .project that sits directly inside a project.
      if (delta.getResource().getParent().getType() == IResource.PROJECT
              && delta.getResource().getType() == IResource.FILE
              && ".project".equals(delta.getResource().getName()))
      {
        return true;
      }
      return false;
    }

    private boolean wasProjectOpened(final IResourceDelta delta)
    {
      if (hasProjectOpenStateChanged(delta) && delta.getResource().getProject().isOpen())
      {
        return true;
      }
      return false;
    }

    private boolean wasProjectClosed(final IResourceDelta delta)
    {
      if (hasProjectOpenStateChanged(delta) && !delta.getResource().getProject().isOpen())
      {
        return true;
      }
      return false;
    }

    private boolean hasProjectOpenStateChanged(final IResourceDelta delta)
    {
      // A changed project delta with the OPEN flag marks an open-state change; the current isOpen
      // value tells its direction.
      if (delta.getResource().getType() == IResource.PROJECT
              && (delta.getKind() & IResourceDelta.CHANGED) != 0 //
              && (delta.getFlags() & IResourceDelta.OPEN) != 0)
      {
        return true;
      }
      return false;
    }

    private void projectOpened(IProject project) throws CoreException
    {
      LOGGER.debug("Project {0} was opened", project);
      // Opening creates the version and source folders but, unlike projectCreated, neither reloads
      // the configuration nor publishes an event.
      if (project.exists() && project.isOpen()
              && project.hasNature("ch.veltavan.ivy.project.IvyProjectNature"))
      {
        IvyProjectManager.this.createProcessModelVersion(project.getName());
        ensureSourceFolders(project);
      }
    }

    private void projectClosed(IProject project) throws CoreException
    {
      LOGGER.debug("Project {0} was closed", project);
      // wasProjectClosed already required the project to be closed, so when called from visit this
      // condition always holds and a delete job is scheduled.
      if (!(project.exists() && project.isOpen()
              && project.hasNature("ch.veltavan.ivy.project.IvyProjectNature")))
      {
        IvyProjectManager.this.createDeleteJobAndScheduleAsSystem(project);
      }
    }

    private void projectMovedOrRenamed(IProject project) throws CoreException
    {
      LOGGER.debug("Project {0} was moved or renamed", project);
      if (!project.exists() || !project.isOpen()
              || !project.hasNature("ch.veltavan.ivy.project.IvyProjectNature"))
      {
        return;
      }
      updateProcessModelVersionLocation(project);
    }

    private void updateProcessModelVersionLocation(IProject project)
    {
      // Projects without a mapped process model version are skipped.
      IProcessModelVersionInternal pmv = (IProcessModelVersionInternal)ProcessModelVersionMapper.from(project);
      if (pmv == null)
      {
        return;
      }
      pmv.updateProjectLocation(project);
    }

  }

  /**
   * Returns scope context for project specific user preferences
   *
   * @param project
   * @return an <code>IScopeContext</code>
   */
  IScopeContext getProjectPreferenceScopeContext(IProject project)
  {
    return resourcePersistencyService.getProjectPreferenceScopeContext(project);
  }

  @Override
  public List<IIvySourceGeneratorProvider> getIvySourceGeneratorProviders()
  {
    // Filled on first call and the same list returned afterwards; there is no synchronization
    // around the check.
    if (availableIvySourceGeneratorProviders == null)
    {
      availableIvySourceGeneratorProviders = extensionPointManager.getExtensions(IIvySourceGeneratorProvider.class);
    }
    return availableIvySourceGeneratorProviders;
  }

  @Override
  public IIvyBuilderProvider getIvyBuilderProvider(String builderId)
  {
    // Extensions are fetched on every call; the first provider whose id equals builderId is
    // returned, or null when none matches.
    return extensionPointManager.getExtensions(IIvyBuilderProvider.class).stream()
            .filter(provider -> builderId.equals(provider.getId()))
            .findFirst()
            .orElse(null);
  }

  @Override
  public IIvyProjectImporter importer()
  {
    // Each call returns a new importer bound to this manager.
    return new IvyProjectImporter(this);
  }

  @Override
  public void exportIvyArchive(IIvyProject ivyProject, java.nio.file.Path ivyArchiveFile)
  {
    // Jars already supplied by required projects are left out of the archive.
    List<java.nio.file.Path> mavenDeps = getMavenDependencies(ivyProject);
    exportIvyArchive(ivyProject, ivyArchiveFile, mavenDeps);
  }

  @Override
  public void exportIvyArchive(IIvyProject ivyProject, java.nio.file.Path ivyArchiveFile, List<java.nio.file.Path> mavenDeps)
  {
    try
    {
      String targetLibPath = MavenDependencies.MAVEN_DEPENDENCIES_DIR;
      IProject project = ivyProject.getProject();
      
      // clear the maven dependency folder before packing
      removeFolder(project, targetLibPath);

      // The default output folder is resolved to an absolute file system path for packing.
      java.nio.file.Path outputFolder = IJavaConfiguration.of(ivyProject.project()).getDefaultOutputFolder().getLocation().toPath();
      // Library paths are workspace-relative with the project as first segment; dropping that
      // segment and appending the rest to the project location turns, for example,
      // project/lib/a.jar into <project location>/lib/a.jar.
      List<java.nio.file.Path> libs = IJavaConfiguration.of(ivyProject.project()).getLibraries().stream()
              .map(p -> p.removeFirstSegments(1))
              .map(p -> project.getLocation().append(p)) // make absolute to the project
              .map(IPath::toPath)
              .toList();

      // toRealPath resolves links and fails with an IOException when the location does not exist,
      // which the catch below wraps.
      IvyArchiveUtils.pack(project.getLocation().toPath().toRealPath(), outputFolder, ivyArchiveFile, mavenDeps, targetLibPath, libs);
    }
    catch (Exception ex)
    {
        // Any failure is rethrown unchecked, naming both the project and the target archive.
        throw new RuntimeException("Could not export project "+ivyProject.getName()+" to ivy archive "+ivyArchiveFile,ex);
    }
  }

  private static List<java.nio.file.Path> getMavenDependencies(IIvyProject project)
  {
    // Collects the Maven jars of every required project; a jar of this project equal to one of
    // them is excluded below.
    List<IPath> depsToBeIgnored = project.getAllRequiredProjects().stream()
      .flatMap(proj -> new MavenDependencies(proj.getProject()).getDependentJars().stream())
      .toList();
    return new MavenDependencies(project.getProject()).getDependentJars().stream()
            .filter(jar -> !depsToBeIgnored.contains(jar))
            .map(IPath::toPath)
            .toList();
  }

  private void removeFolder(IProject project, String folder)
  {
    try
    {
      // Forced delete with no progress monitor; a failure is only logged so the export still
      // proceeds.
      project.getFolder(folder).delete(true, null);
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Could not clean folder '"+folder+"' before export iar.", ex);
    }
  }

  public IIvyProject waitForIvyProject(IProject project, long maxTime) throws TimeoutException
  {
    long startTime = System.currentTimeMillis();
    // Checked once before waiting, so an existing project returns at once without taking the lock.
    IIvyProject ivyProject = getIvyProject(project);
    synchronized (projectCreatedMonitor)
    {
      // Each wait lasts at most one second or ends early on notifyAll from createIvyProject, then
      // the lookup is repeated; with maxTime 3000 that means roughly three rounds at most, and
      // with maxTime 0 no waiting at all.
      while (ivyProject == null && System.currentTimeMillis() - startTime < maxTime)
      {
        try
        {
          projectCreatedMonitor.wait(1000);
        }
        catch (InterruptedException ex)
        {
          // swallow
        }
        ivyProject = getIvyProject(project);
      }
    }
    if (ivyProject == null)
    {
      // Reached only when no project appeared before maxTime ran out.
      throw new TimeoutException("Waiting for project '"+project.getName()+"' exceeded "+maxTime+"ms");
    }
    return ivyProject;
  }
}
