package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.internal.DataModelStorageFactory;
import ch.veltavan.ivy.resource.datamodel.internal.EditResourceDataModel;
import ch.veltavan.util.io.resource.Resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The data models of one kind (processes, data classes, ...) of one project. Models are read on
 * first request and cached per resource; every access to that cache synchronizes on it.
 * Concurrent reads of the same resource share one {@link ReadOperation}.
 *
 * @param <T> the type of the data models
 */
public abstract class AbstractProjectResourceDataModel<T extends IResourceDataModel>
        implements IProjectResourceDataModel<T>
{
  private final IResourceDataModelProvider<? extends IProjectResourceDataModel<T>, T> provider;
  private final IProcessModelVersion processModelVersion;
  private final IProject project;

  private final Map<IResource, RequestedDataModel<T>> requestedDataModels = new HashMap<>();
  /**
   * holds information about all currently running read operations
   */
  private final Map<IResource, ReadOperation<T>> readOperations = new ConcurrentHashMap<>();
  /**
   * the edit models handed out by {@link #getEditDataModelFor(IDataModelStorage)}, per resource
   */
  private final Map<IResource, EditResourceDataModel<T>> editDataModels = new HashMap<>();
  /**
   * Edit data models whose storage is no workspace resource. Guarded by editDataModels.
   */
  private final Set<EditResourceDataModel<T>> notResourceBasedEditDataModels = new LinkedHashSet<>();
  private volatile boolean areModelsLoaded = false;

  protected AbstractProjectResourceDataModel(
          IResourceDataModelProvider<? extends IProjectResourceDataModel<T>, T> provider,
          IProcessModelVersion processModelVersion, IProject project)
  {
    this.provider = provider;
    this.processModelVersion = processModelVersion;
    this.project = project;
  }

  /**
   * @param storage storage over which the new data model should be created
   * @param additionalCreationParameters parameters of the concrete data model
   * @return an initialized data model
   */
  protected abstract T createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters);

  /**
   * @param storage storage to read the data model from
   * @return the data model read from the storage
   */
  protected abstract T readDataModelFor(IDataModelStorage storage);

  /**
   * @return the extension (including the dot) of the data model files, e.g. <code>".p.json"</code>.
   */
  protected abstract String getResourceFileExtension();

  /**
   * @param dataModel a data model that was read
   * @return whether the data model is kept in the cache; true by default
   */
  protected boolean shouldCacheDataModel(T dataModel)
  {
    return true;
  }

  /**
   * @return whether editors get a data model of their own instead of the cached one; false by
   *         default
   */
  protected boolean hasSeparateEditDataModel()
  {
    return false;
  }

  @Override
  public void initialize(Object... args)
  {
    // nothing to initialize by default
  }

  /**
   * The resource a new data model with the given name is stored in: by default the file named
   * name plus the resource file extension. Data models stored otherwise (e.g. in a folder) override this.
   */
  protected IResource createNewResourceFor(IContainer container, String name)
  {
    return container.getFile(new Path(name + getResourceFileExtension()));
  }

  @Override
  public T createNewDataModelFor(IContainer container, String name, Object... additionalCreationParameters)
  {
    IResource file = createNewResourceFor(container, name);
    T newDataModel = createNewDataModel(DataModelStorageFactory.createDataModelStorage(file),
            additionalCreationParameters);
    if (newDataModel != null && shouldCacheDataModel(newDataModel))
    {
      // If another thread cached a model for this resource in the meantime, that one is returned
      // and the new one is dropped, so all callers share one instance.
      synchronized (requestedDataModels)
      {
        RequestedDataModel<T> requestedDataModel = requestedDataModels.get(file);
        if (requestedDataModel != null && requestedDataModel.exists())
        {
          return requestedDataModel.dataModel;
        }
        requestedDataModels.put(file, new RequestedDataModel<>(newDataModel));
      }
    }
    return newDataModel;
  }

  @Override
  public T getDataModelFor(IResource resource)
  {
    ReadOperation<T> readOperation;
    // The lock is held while the read operation is added, so no notification runs in between.
    // The read itself runs outside the lock.
    synchronized (requestedDataModels)
    {
      RequestedDataModel<T> requestedDataModel = requestedDataModels.get(resource);
      if (requestedDataModel != null)
      {
        return requestedDataModel.dataModel;
      }
      readOperation = getOrCreateReadOperation(resource);
    }
    try
    {
      return readOperation.readDataModel();
    }
    finally
    {
      synchronized (requestedDataModels)
      {
        finishReadOperation(readOperation);
      }
    }
  }

  /**
   * @param resource a resource of the project's file system
   * @return the data model of the resource, or null if the project has no such resource
   */
  @Override
  public T getDataModelFor(Resource resource)
  {
    IResource member = project.findMember(resource.path().toString());
    if (member == null)
    {
      return null;
    }
    return getDataModelFor(member);
  }

  /**
   * Called by the {@link ReadOperation} once it has read a data model.
   */
  void cacheDataModel(IResource resource, T dataModel)
  {
    if (dataModel != null && !shouldCacheDataModel(dataModel))
    {
      return;
    }
    synchronized (requestedDataModels)
    {
      RequestedDataModel<T> requestedDataModel = requestedDataModels.get(resource);
      if (requestedDataModel == null || !requestedDataModel.exists())
      {
        requestedDataModels.put(resource, new RequestedDataModel<>(dataModel));
      }
    }
  }

  private ReadOperation<T> getOrCreateReadOperation(IResource resource)
  {
    ReadOperation<T> readOperation = readOperations.computeIfAbsent(resource,
            r -> new ReadOperation<>(this, resource));
    // increase thread count because thread will be added after return
    readOperation.increaseThreadCount();
    return readOperation;
  }

  private void finishReadOperation(ReadOperation<T> readOperation)
  {
    if (readOperation.decreaseThreadCount())
    {
      // no thread uses the read operation anymore
      readOperations.remove(readOperation.getResource());
    }
  }

  @Override
  public IEditResourceDataModel<T> getEditDataModelFor(IDataModelStorage storage)
  {
    IResource resource = storage.isResource() ? storage.getResource() : null;
    synchronized (editDataModels)
    {
      if (resource != null)
      {
        EditResourceDataModel<T> editDataModel = editDataModels.get(resource);
        if (editDataModel != null)
        {
          editDataModel.increaseEditors();
          return editDataModel;
        }
      }
      T dataModel;
      if (resource != null && !hasSeparateEditDataModel())
      {
        dataModel = getDataModelFor(resource);
      }
      else
      {
        dataModel = readDataModelFor(storage);
      }
      if (dataModel == null)
      {
        return null;
      }
      var editDataModel = new EditResourceDataModel<>(this, dataModel);
      if (resource != null)
      {
        editDataModels.put(resource, editDataModel);
      }
      else
      {
        notResourceBasedEditDataModels.add(editDataModel);
      }
      return editDataModel;
    }
  }

  /**
   * Called when an editor no longer uses an edit data model; the last one releases it.
   *
   * @param editDataModel the edit data model
   */
  public void decreaseEditors(EditResourceDataModel<T> editDataModel)
  {
    synchronized (editDataModels)
    {
      if (editDataModel.doDecreaseEditors())
      {
        editDataModels.values().remove(editDataModel);
        notResourceBasedEditDataModels.remove(editDataModel);
      }
    }
  }

  @Override
  public ReadResult<T> getDataModels(ProjectRelationSearchScope scope)
  {
    ReadResult<T> own = getDataModels(project);
    if (scope == ProjectRelationSearchScope.CURRENT_PROJECT)
    {
      return own;
    }
    LinkedHashSet<T> models = new LinkedHashSet<>(own.getModels());
    Map<IPath, ResourceDataModelException> errors = new LinkedHashMap<>(errorsOf(own));
    for (IProjectResourceDataModel<T> related : getAllRelatedProjectResourceDataModels(scope).getModels())
    {
      ReadResult<T> result = related.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
      models.addAll(result.getModels());
      errors.putAll(errorsOf(result));
    }
    return new ReadResult<>(models, errors);
  }

  @Override
  public ReadResult<T> getDataModels(IContainer container)
  {
    LinkedHashSet<T> models = new LinkedHashSet<>();
    Map<IPath, ResourceDataModelException> errors = new LinkedHashMap<>();
    try
    {
      container.accept(resource ->
      {
        if (isDataModelResource(resource))
        {
          try
          {
            T dataModel = getDataModelFor(resource);
            if (dataModel != null)
            {
              models.add(dataModel);
            }
          }
          catch (ResourceDataModelException ex)
          {
            errors.put(resource.getFullPath(), ex);
          }
        }
        return true;
      });
    }
    catch (CoreException ex)
    {
      errors.put(container.getFullPath(), new ResourceDataModelException(ex));
    }
    if (container.equals(project))
    {
      // Set only after every resource of the project has been read.
      areModelsLoaded = true;
    }
    return new ReadResult<>(models, errors);
  }

  private static <T> Map<IPath, ResourceDataModelException> errorsOf(ReadResult<T> result)
  {
    return result.getErrors() == null ? Map.of() : result.getErrors();
  }

  /**
   * @param scope which projects are related: the required or the dependent ones
   * @return the project data models of the related projects (without this one)
   */
  public ReadResult<IProjectResourceDataModel<T>> getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope scope)
  {
    LinkedHashSet<IProjectResourceDataModel<T>> related = new LinkedHashSet<>();
    Map<IPath, ResourceDataModelException> errors = new LinkedHashMap<>();
    if (scope == ProjectRelationSearchScope.CURRENT_PROJECT)
    {
      return new ReadResult<>(related, errors);
    }
    var relation = scope == ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS
            ? ProcessModelVersionRelation.REQUIRED
            : ProcessModelVersionRelation.DEPENDENT;
    List<IProcessModelVersion> pmvs = processModelVersion.getAllRelatedProcessModelVersions(relation);
    for (IProcessModelVersion pmv : pmvs)
    {
      try
      {
        IProjectResourceDataModel<T> projectDataModel = provider.getProjectDataModelFor(pmv);
        if (projectDataModel != null)
        {
          related.add(projectDataModel);
        }
      }
      catch (ResourceDataModelException ex)
      {
        errors.put(new Path(pmv.getProjectName()), ex);
      }
    }
    return new ReadResult<>(related, errors);
  }

  /**
   * @return the data models in edit whose storage is no workspace resource
   */
  protected Set<T> getNotResourceBasedDataModels()
  {
    Set<T> models = new LinkedHashSet<>();
    synchronized (editDataModels)
    {
      for (EditResourceDataModel<T> editDataModel : notResourceBasedEditDataModels)
      {
        models.add(editDataModel.getResourceDataModel());
      }
    }
    return models;
  }

  @Override
  public Set<T> getLoadedDataModels()
  {
    Set<RequestedDataModel<T>> tmpRequestedDataModels;
    synchronized (requestedDataModels)
    {
      tmpRequestedDataModels = new HashSet<>(requestedDataModels.values());
    }
    Set<T> loaded = new LinkedHashSet<>();
    for (RequestedDataModel<T> requested : tmpRequestedDataModels)
    {
      if (requested.exists())
      {
        loaded.add(requested.dataModel);
      }
    }
    return Collections.unmodifiableSet(loaded);
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    return resource != null
            && resource.getType() == IResource.FILE
            && resource.getName().endsWith(getResourceFileExtension());
  }

  @Override
  public boolean hasDataModelResources(IResource container)
  {
    if (isDataModelResource(container))
    {
      return true;
    }
    if (!(container instanceof IContainer folder))
    {
      return false;
    }
    boolean[] found = {false};
    try
    {
      folder.accept(resource ->
      {
        if (found[0])
        {
          return false;
        }
        if (isDataModelResource(resource))
        {
          found[0] = true;
          return false;
        }
        return true;
      });
    }
    catch (CoreException ex)
    {
      throw new ResourceDataModelException(ex);
    }
    return found[0];
  }

  /**
   * Called by the provider when a resource of this project changed.
   */
  void resourceChanged(IResourceDataModelEvent event)
  {
    IResource dataModelResource = event.getDataModelResource();
    // CHANGED refreshes only a model that is already cached; others are read when first requested.
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.CHANGED)
    {
      refreshIfCached(dataModelResource);
    }
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.REMOVED)
    {
      RequestedDataModel<T> requestedDataModel;
      synchronized (requestedDataModels)
      {
        requestedDataModel = requestedDataModels.get(dataModelResource);
      }
      T dataModel = (requestedDataModel == null) ? null : requestedDataModel.dataModel;
      dataModelResourceRemoved(dataModelResource, dataModel);
    }
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.ADDED)
    {
      refreshIfCached(dataModelResource);
      dataModelResourceAdded(dataModelResource);
    }
  }

  private void refreshIfCached(IResource dataModelResource)
  {
    RequestedDataModel<T> requestedDataModel;
    synchronized (requestedDataModels)
    {
      requestedDataModel = requestedDataModels.get(dataModelResource);
      if (requestedDataModel == null)
      {
        return;
      }
      // Entries holding null are purged, so the next getDataModelFor reads the resource again.
      if (!requestedDataModel.exists())
      {
        requestedDataModels.remove(dataModelResource);
        return;
      }
    }
    try
    {
      requestedDataModel.dataModel.refresh();
    }
    catch (ResourceDataModelException ex)
    {
      // the model stays cached in its previous state
    }
  }

  /**
   * May be overridden to react to a data model resource that was added.
   *
   * @param dataModelResource the added resource
   */
  protected void dataModelResourceAdded(IResource dataModelResource)
  {
  }

  /**
   * Removes the data model from the cache. May be overridden to react to the removal more
   * specifically.
   *
   * @param dataModelResource the removed resource
   * @param dataModel the cached data model of the resource, or null
   */
  protected void dataModelResourceRemoved(IResource dataModelResource, T dataModel)
  {
    synchronized (requestedDataModels)
    {
      requestedDataModels.remove(dataModelResource);
    }
  }

  @Override
  public void removed(T dataModel)
  {
    dataModelResourceRemoved(dataModel.getResource(), dataModel);
  }

  @Override
  public void clearCache()
  {
    synchronized (requestedDataModels)
    {
      requestedDataModels.clear();
    }
    // Reset after the cache is cleared, so the next getDataModels reads every resource again.
    areModelsLoaded = false;
  }

  @Override
  public boolean areModelsLoaded()
  {
    return areModelsLoaded;
  }

  @Override
  public boolean areAllModelsLoaded()
  {
    if (!areModelsLoaded)
    {
      return false;
    }
    for (IProjectResourceDataModel<T> required : getAllRelatedProjectResourceDataModels(
            ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels())
    {
      if (!required.areModelsLoaded())
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public void stop()
  {
    clearCache();
    synchronized (editDataModels)
    {
      editDataModels.clear();
    }
  }

  @Override
  public IProject getProject()
  {
    return project;
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return processModelVersion;
  }

  /**
   * @return the provider of this project data model
   */
  public IResourceDataModelProvider<? extends IProjectResourceDataModel<T>, T> getProvider()
  {
    return provider;
  }

  @Override
  public String toString()
  {
    return "Resource datamodel <" + getClass().getSimpleName() + "> for project <" + project.getName() + ">";
  }

  private static class RequestedDataModel<T>
  {
    private final T dataModel;

    private RequestedDataModel(T dataModel)
    {
      this.dataModel = dataModel;
    }

    /**
     * An entry wrapping null counts as absent.
     */
    private boolean exists()
    {
      return dataModel != null;
    }
  }
}
