/*
 * Keeps one project data model per process model version and serves resource data models, edit
 * models and model lists through it. Project models are created lazily on first request by the
 * subclass factory. They are dropped and stopped when the application configuration reports that
 * their application or process model was deleted, or that their version is no longer ready. While
 * started, a resource delta visitor finds added, removed or content-changed data model resources
 * and notifies the owning project model, then the registered listeners, then the event bus. doStop
 * undoes the registrations of doStart in reverse order, then stops and clears every cached model.
 */
package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.api.API;
import ch.veltavan.bus.IEventBus;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.internal.DataModelStorageFactory;
import ch.veltavan.ivy.resource.datamodel.internal.ResourceDataModelEvent;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.AdapterRegistry;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Abstract implementation of an {@link IResourceDataModelProvider}.<br>
 * Uses the manager to remove and stop project data models when application
 * configuration changes.<br>
 * <br>
 * Clients have to provide a
 * {@link #createProjectDataModel(IProcessModelVersion)}
 * implementation for returning the project data model
 * implementation.<br>
 * <br>
 */
public abstract class AbstractResourceDataModelProvider<T extends IProjectResourceDataModel<D>, D extends IResourceDataModel> extends AbstractManager implements IResourceDataModelProvider<T, D>
{
  /**
   * Protected so that subclasses log through the same package logger.
   */
  protected static final Logger BASE_LOGGER = Logger.getPackageLogger(AbstractResourceDataModelProvider.class);

  /**
   * Filled only by getProjectDataModelFor and emptied by removeAndStopProjectDataModel and doStop;
   * a concurrent map lets lookups, creation and removal run from different threads.
   */
  private final ConcurrentMap<IProcessModelVersion, T> dataModelProjects = new ConcurrentHashMap<>();
  /**
   * Guarded by synchronizing on the list itself; notification works on a copy taken under that
   * lock.
   */
  private final List<IResourceDataModelListener> listeners = new ArrayList<>();
  /** Event bus on which data model events are published */
  @Inject
  protected IEventBus eventBus;
  /**
   * Supplies the application configuration manager and is the registry the provider adds itself to
   * in doStart and leaves in doStop.
   */
  private final IResourceDataModelProviderManager manager;
  /**
   * The listener and visitor are held in fields so the very instances registered in doStart can be
   * removed in doStop; the visitor is reused for every delta.
   */
  private final IApplicationConfigurationListener applicationConfigListener = new ApplicationConfigurationListener();
  private final IResourceChangeListener resourceChangeListener = new ResourceChangeListener();
  private final IResourceDeltaVisitor resourceDeltaVisitor = new ResourceDeltaVisitor();
  private final String dataModelName;
  /**
   * Subclasses register into this in doStart, and everything in it is unregistered in doStop.
   */
  private final AdapterRegistry adapterRegistry = new AdapterRegistry();

  protected AbstractResourceDataModelProvider(IResourceDataModelProviderManager manager, String dataModelName)
  {
    // Only the name is checked; the manager is stored as given.
    API.checkParameterNotNull(dataModelName, "dataModelName");

    this.manager = manager;
    this.dataModelName = dataModelName;
  }

  protected AbstractResourceDataModelProvider(IResourceDataModelProviderManager manager, String dataModelName,
          Class<T> projectDataModelType)
  {
    this(manager, dataModelName);
  }

  protected AbstractResourceDataModelProvider(IResourceDataModelProviderManager manager, DataModel dataModel)
  {
    // The name is read before the two-argument constructor checks it, so a null dataModel fails
    // here with a NullPointerException.
    this(manager, dataModel.getName());
  }

  /**
   * Creates an empty (non existing) project data model for this concrete
   * resource data model manager for the given PMV context. Clients need to
   * implement this method to supply their concrete data model.
   * 
   * @param pmv the context
   * @return created (empty) resource model project model
   * @throws ResourceDataModelException on any error
   */
  protected abstract T createProjectDataModel(IProcessModelVersion pmv) throws ResourceDataModelException;

  /**
   * Creates the project data model for a project model: by default the one of the process model
   * version that the project stands for.
   */
  protected T createProjectDataModel(ProjectModel project) throws ResourceDataModelException
  {
    return createProjectDataModel(IProcessModelVersion.of(project));
  }

  @Override
  public T getProjectDataModelFor(IProcessModelVersion pmv) throws ResourceDataModelException
  {
    API.checkParameterNotNull(pmv, "pmv");

    // Fast path: a cached model is returned without checking the Eclipse project again.
    T dataModelProject = dataModelProjects.get(pmv);
    if (dataModelProject != null)
    {
      return dataModelProject;
    }

    // A version without an Eclipse project fails before anything is cached, so a later call tries
    // again instead of finding a stored failure.
    if (IProcessModelVersionInternal.of(pmv).getEclipseProject() == null)
    {
      throw new ResourceDataModelException("Missing project of PMV " + pmv);
    }

    // computeIfAbsent keeps a single model per version even when two threads miss the cache
    // together; if the factory throws, the exception propagates and no entry is stored.
    return dataModelProjects.computeIfAbsent(pmv, this::createProjectDataModel);
  }

  @Override
  public T getProjectDataModelFor(IProject project) throws ResourceDataModelException
  {
    API.checkNotNull(project, "project");

    try
    {
      // A project with no mapped version yields null rather than an exception; callers that need a
      // model turn that null into an error.
      IProcessModelVersion pmv = ProcessModelVersionMapper.from(project);
      if (pmv == null)
      {
        return null;
      }
      return getProjectDataModelFor(pmv);
    }
    catch (PersistencyException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  @Override
  public List<T> getProjectAndAllRelatedProjectDataModelsFor(Project project, ProjectRelationSearchScope searchScope)
          throws ResourceDataModelException
  {


    List<T> projectDataModels = new ArrayList<>();
    // The project's own model comes first, followed by its related models; when the project has no
    // model the list stays empty.
    T projectDataModel = getProjectDataModelFor(project);
    if (projectDataModel != null)
    {
      projectDataModels.add(projectDataModel);
      // Only the models of the read result are kept; its per-path errors are not passed on to the
      // caller.
      ReadResult<T> result = (ReadResult<T>) (((AbstractProjectResourceDataModel) projectDataModel)
              .getAllRelatedProjectResourceDataModels(searchScope));
      projectDataModels.addAll(result.getModels());

    }
    return projectDataModels;
  }

  @Override
  public List<T> getProjectAndAllRelatedProjectDataModelsFor(IProject project, ProjectRelationSearchScope searchScope)
          throws ResourceDataModelException
  {

    List<T> projectDataModels = new ArrayList<>();
    T projectDataModel = getProjectDataModelFor(project);
    if (projectDataModel != null)
    {
      projectDataModels.add(projectDataModel);
      ReadResult<T> result = (ReadResult<T>) (((AbstractProjectResourceDataModel) projectDataModel)
              .getAllRelatedProjectResourceDataModels(searchScope));
      projectDataModels.addAll(result.getModels());

    }
    return projectDataModels;
  }

  @Override
  public D getDataModelFor(IResource resource) throws ResourceDataModelException
  {
    API.checkNotNull(resource, "resource");

    // Unlike the project lookup, a resource whose project has no model raises an exception instead
    // of returning null.
    T project = getProjectDataModelFor(resource.getProject());
    if (project != null)
    {
      return project.getDataModelFor(resource);
    }
    else
    {
      throw new ResourceDataModelException("Cannot find data model project for project " + resource.getProject());
    }
  }

  @Override
  public ReadResult<D> getDataModels() throws ResourceDataModelException
  {
    // The linked set keeps first-seen order and drops a model reported by more than one project.
    LinkedHashSet<D> models = new LinkedHashSet<>();
    Map<IPath, ResourceDataModelException> errors = new HashMap<>();

    // getProjectDataModels creates models for every ready version, so this call may fill the
    // cache.
    for (T projectResourceDataModel : getProjectDataModels())
    {
      ReadResult<D> result = projectResourceDataModel
              .getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
      models.addAll(result.getModels());
      // Errors are keyed by path; a later project's error for the same path replaces an earlier
      // one.
      errors.putAll(result.getErrors());
    }

    return new ReadResult<D>(models, errors);
  }

  @Override
  public IEditResourceDataModel<D> getEditDataModelFor(IResource resource)
  {
    // Both public edit overloads wrap their input in a storage object and share the private path
    // below.
    IDataModelStorage dataModelStorage = DataModelStorageFactory.createDataModelStorage(resource);
    return getEditDataModelFor(dataModelStorage);
  }

  private IEditResourceDataModel<D> getEditDataModelFor(IDataModelStorage dataModelStorage)
  {
    // A storage whose project has no model raises an exception rather than returning null.
    T project = getProjectDataModelFor(dataModelStorage.project());
    if (project != null)
    {
      return project.getEditDataModelFor(dataModelStorage);
    }
    else
    {
      throw new ResourceDataModelException("Cannot find data model project for project " + dataModelStorage.project());
    }
  }

  @Override
  public IEditResourceDataModel<D> getEditDataModelFor(IStorage storage, IProject project)
          throws ResourceDataModelException
  {
    IDataModelStorage dataModelStorage = DataModelStorageFactory.createDataModelStorage(storage, project);
    return getEditDataModelFor(dataModelStorage);
  }

  private void processModelVersionChanged(Object objectKey)
  {
    // Removing entries while iterating is allowed here because the concurrent map's iterator does
    // not throw on concurrent change.
    for (T dataModelProject : dataModelProjects.values())
    {
      IProcessModelVersionInternal pmv = (IProcessModelVersionInternal) dataModelProject.getProcessModelVersion();
      // Matches on the version id; a changed version that is still ready keeps its model.
      if (objectKey.equals(pmv.getId()))
      {
        if (!pmv.isReady())
        {
          removeAndStopProjectDataModel(dataModelProject);
        }
      }
    }
  }

  private void processModelDeleted(Object objectKey)
  {
    for (T dataModelProject : dataModelProjects.values())
    {
      try
      {
        IProcessModelVersion processModelVersion = dataModelProject.getProcessModelVersion();
        IProcessModel processModel;
        try
        {
          // A process model already deleted from persistence is treated like a missing one.
          processModel = processModelVersion.getProcessModel();
        }
        catch (PersistentObjectDeletedException ex)
        {
          processModel = null;
        }

        // An orphaned model, whose process model is gone, is dropped whatever key the event
        // carries.
        if (processModel == null || objectKey.equals(processModel.getId()))
        {
          removeAndStopProjectDataModel(dataModelProject);
        }
      }
      catch (PersistencyException ex)
      {
        // A persistence failure for one model is logged and the loop goes on with the others.
        BASE_LOGGER.error(ex.getLocalizedMessage(), ex);
      }
    }
  }

  /**
   * Deletion handling for {@link IApplication} removal.
   * 
   * @param objectKey application id; used to determine if any process model of
   *          the application has a project data model in cache
   */
  private void applicationDeleted(Object objectKey)
  {
    for (T dataModelProject : dataModelProjects.values())
    {
      try
      {
        IProcessModelVersion processModelVersion = dataModelProject.getProcessModelVersion();
        IApplication application;
        try
        {
          // An application already deleted from persistence is treated like a missing one.
          application = processModelVersion.getApplication();
        }
        catch (PersistentObjectDeletedException ex)
        {
          application = null;
        }

        // As with process models, a model whose application is gone is dropped regardless of the
        // key.
        if (application == null || objectKey.equals(application.getId()))
        {
          removeAndStopProjectDataModel(dataModelProject);
        }
      }
      catch (PersistencyException ex)
      {
        BASE_LOGGER.error(ex.getLocalizedMessage(), ex);
      }
    }
  }

  /**
   * Called before a project data model is removed and stopped; subclasses release what they hold for it.
   */
  protected void projectDataModelRemoving(T dataModelProject)
  {
  }

  private void removeAndStopProjectDataModel(T dataModelProject)
  {
    // The hook runs while the model is still cached and not yet stopped.
    projectDataModelRemoving(dataModelProject);
    // The two-argument remove only drops the entry if it still maps to this instance, so a newer
    // model created for the same version survives.
    dataModelProjects.remove(dataModelProject.getProcessModelVersion(), dataModelProject);
    try
    {
      // The model is already out of the cache, so a failing stop is only logged.
      dataModelProject.stop();
    }
    catch (Exception ex)
    {
      BASE_LOGGER.error("Cannot stop process model project " + dataModelProject.project().name(), ex);
    }
  }

  @Override
  public void stop(ProjectModel project)
  {
    // Only a cached model is dropped and stopped; none is created for the project.
    IProcessModelVersion pmv = IProcessModelVersion.of(project);
    // IProcessModelVersion.of may give null; then there is nothing to stop.
    T dataModelProject = pmv == null ? null : dataModelProjects.get(pmv);
    if (dataModelProject != null)
    {
      removeAndStopProjectDataModel(dataModelProject);
    }
  }

  @Override
  protected void doStart()
  {
    try
    {
      // SubMonitor.convert(null) gives a monitor that reports nowhere; any exception, checked or
      // not, is rethrown wrapped in a ResourceDataModelException.
      doStart(SubMonitor.convert(null));
    }
    catch (Exception ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  /**
   * Subclasses that start with progress override this and call {@link #doStart(IProgressMonitor)}.
   */
  protected void doStart(SubMonitor monitor) throws Exception
  {
    // By default the progress variant falls through to the IProgressMonitor overload.
    doStart((IProgressMonitor) monitor);
  }

  protected void doStart(IProgressMonitor monitor)
  {
    // Listeners are registered before the provider joins the manager, so changes are tracked from
    // the moment it can be found.
    var appConfigManager = manager.getApplicationConfigurationManager();
    appConfigManager.addApplicationConfigurationListener(applicationConfigListener);
    appConfigManager.getResourcePersistencyService().addResourceChangeListener(resourceChangeListener);
    manager.addResourceDataModelProvider(this);
    registerAdapters(adapterRegistry);
  }

  /**
   * Subclasses register their adaptations here; they are removed again on stop.
   */
  protected void registerAdapters(AdapterRegistry registry)
  {
  }

  @Override
  protected void doStop()
  {
    doStop(SubMonitor.convert(null));
  }

  protected void doStop(SubMonitor monitor)
  {
    // Teardown runs in the reverse order of doStart.
    adapterRegistry.unregister();
    manager.removeResourceDataModelProvider(this);
    var appConfigManager = manager.getApplicationConfigurationManager();
    appConfigManager.getResourcePersistencyService().removeResourceChangeListener(resourceChangeListener);
    appConfigManager.removeApplicationConfigurationListener(applicationConfigListener);
    // A model that fails to stop is logged, and the rest are still stopped.
    for (T dataModelProject : dataModelProjects.values())
    {
      try
      {
        dataModelProject.stop();
      }
      catch (Exception ex)
      {
        BASE_LOGGER.error("Cannot stop project data model " + dataModelProject.project().name());
      }
    }
    // The cache is cleared only after all models are stopped; projectDataModelRemoving is not
    // called on this path.
    dataModelProjects.clear();
  }

  @Override
  public List<T> getProjectDataModels() throws ResourceDataModelException
  {
    try
    {
      List<T> projects = new ArrayList<>();
      for (IProcessModelVersion pmv : manager.getApplicationConfigurationManager().getProcessModelVersions())
      {
        // Only ready versions count; a missing model is created and cached, and an exception for a
        // version without a project propagates.
        if (((IProcessModelVersionInternal) pmv).isReady())
        {
          projects.add(getProjectDataModelFor(pmv));
        }
      }
      return Collections.unmodifiableList(projects);
    }
    catch (PersistencyException ex)
    {
      throw new ResourceDataModelException(ex);
    }
  }

  protected List<T> getCachedProjectDataModels()
  {
    // A snapshot of the cache; unlike getProjectDataModels it never creates models.
    return Collections.unmodifiableList(new ArrayList<>(dataModelProjects.values()));
  }

  /**
   * Access method to the application configuration manager.
   * 
   * @see IResourceDataModelProviderManager#getApplicationConfigurationManager()
   */
  public IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return manager.getApplicationConfigurationManager();
  }

  /**
   * Adds a resource data model listener
   */
  @Override
  public void addResourceDataModelListener(IResourceDataModelListener listener)
  {
    synchronized (listeners)
    {
      listeners.add(listener);
    }
  }

  /**
   * Removes a resource data model listener
   */
  @Override
  public void removeResourceDataModelListener(IResourceDataModelListener listener)
  {
    synchronized (listeners)
    {
      listeners.remove(listener);
    }
  }

  void notifyProjectDataModel(final IResourceDataModelEvent event) throws ResourceDataModelException
  {
    // May create the project model for the event's project; only AbstractProjectResourceDataModel
    // instances are told about the change.
    IProjectResourceDataModel<D> projectModel = getProjectDataModelFor(event.getDataModelResource().getProject());
    if (projectModel != null &&
        projectModel instanceof AbstractProjectResourceDataModel)
    {
      ((AbstractProjectResourceDataModel) projectModel).resourceChanged(event);
    }
  }

  protected void notifyDataModelListeners(final IResourceDataModelEvent event)
  {
    List<IResourceDataModelListener> copy;
    // Listeners are copied under the lock so callbacks run without holding it and may add or
    // remove listeners without upsetting the loop.
    synchronized (this.listeners)
    {
      copy = new ArrayList<>(this.listeners);
    }
    for (IResourceDataModelListener listener : copy)
    {
      listener.dataModelChanged(event);
    }
    // The bus gets the event only after every direct listener has handled it.
    eventBus.publish(event);
  }

  /**
   * It will only be called if the changed data model represents a resource
   * (e.g.: same like the value in {@link IDataModelStorage#isResource()}).
   */
  public void fireTransientDataModelChange(ResourceTransientDataModelChangeEvent event)
  {
    // Transient changes skip the project model and go only to listeners and the event bus.
    notifyDataModelListeners(event);
  }

  /**
   * Convenience method for {@link IResourcePersistencyService#canModify(IFile, Object)}
   */
  @Override
  public boolean canModify(IFile file, Object context) throws ResourceDataModelException
  {
    return manager.getApplicationConfigurationManager().getResourcePersistencyService().canModify(file, context);
  }

  /**
   * Listener for changes in the application configuration. Listens to the
   * {@link IApplicationConfigurationManager application configuration manager}.
   * 
   */
  private class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {
    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      // Only three cases act: application deleted, process model deleted and version changed;
      // every other event is ignored.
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

  private class ResourceChangeListener implements IResourceChangeListener
  {
    @Override
    public void resourceChanged(IResourceChangeEvent event)
    {
      try
      {
        // Events that carry no delta are skipped.
        if (event.getDelta() != null)
        {
          event.getDelta().accept(resourceDeltaVisitor);
        }
      }
      catch (CoreException ex)
      {
        // A CoreException from the visitor ends the walk and is logged here instead of reaching
        // the persistence service.
        BASE_LOGGER.error("Error during visiting resource deltas", ex);
      }
    }
  }

  private class ResourceDeltaVisitor implements IResourceDeltaVisitor
  {
    @Override
    public boolean visit(IResourceDelta delta) throws CoreException
    {
      // the workspace root is never a data model resource, just traverse into it
      if (delta.getResource().getType() == IResource.ROOT)
      {
        return true;
      }

      try
      {

        // Returning true keeps descending, so data model resources below this one are still found.
        if (!isDataModelResource(delta.getResource()))
        {
          return true;
        }

        final int kind = delta.getKind();
        // Additions and removals always count, but a change counts only with the CONTENT flag:
        // CONTENT|MARKERS has the CONTENT bit and fires, while MARKERS alone masks to 0 and is
        // ignored.
        if (
                (kind == IResourceDelta.ADDED) ||
                        (kind == IResourceDelta.REMOVED) ||
                        ((kind == IResourceDelta.CHANGED) && ((delta.getFlags() & IResourceDelta.CONTENT) == IResourceDelta.CONTENT)))
        {
          ResourceDataModelEvent event = new ResourceDataModelEvent(delta);
          // The project model is notified first so its own state matches the change before
          // listeners see the event.
          notifyProjectDataModel(event);
          notifyDataModelListeners(event);
        }

        // do not traverse deeper into the resource tree
        return false;
      }
      catch (ResourceDataModelException ex)
      {
        final IStatus status = Status.error("Error while notifying listeners", ex);
        // Wrapping in a CoreException ends the delta walk; the resource change listener logs it.
        throw new CoreException(status);
      }
    }



  }

  public boolean isResourceTreeLocked()
  {
    return this.manager.getApplicationConfigurationManager().getResourcePersistencyService()
            .isResourceTreeLocked();
  }

  @Override
  public String getName()
  {
    // A data model name X gives "X Manager".
    return dataModelName + " Manager";
  }

  @Override
  public String getResourceDataModelName()
  {
    return dataModelName;
  }



  /**
   * Checks if there is any data model resource underneath the given folder (just one level deep).<br>
   * This means, that the folder can be accepted as data model folder,
   * as soon as this method returns <code>true</code>, even if the folder is empty.
   * <p>
   * Subclasses may override it to provide folder support.
   * </p>
   *
   * @param folder the folder, which gets tested
   * @return <code>true</code> if there are any data model resources underneath the given folder, otherwise <code>false</code>
   */
  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    // By default no folder counts as a data model folder.
    return false;
  }


}
