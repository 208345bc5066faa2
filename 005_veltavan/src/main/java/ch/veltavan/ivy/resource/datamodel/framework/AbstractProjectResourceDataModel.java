package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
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
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Caches one model per resource in requestedDataModels; every access to that map synchronizes on
 * it. Concurrent reads of the same resource share one ReadOperation in readOperations.
 */
public abstract class AbstractProjectResourceDataModel<T extends IResourceDataModel>
        implements IProjectResourceDataModel<T> {

  private final ProjectModel project;
  private final IResourceDataModelProvider<? extends IProjectResourceDataModel<T>, T> provider;

  private final Map<Resource, RequestedDataModel<T>> requestedDataModels = new HashMap<>();
  private boolean areModelsLoaded = false;

  /**
   * holds information about all currently running read operations
   */
  private final Map<Resource, ReadOperation<T>> readOperations = new ConcurrentHashMap<>();

  /**
   * The workspace view of the same project, for the callers that read their models as workspace
   * resources. Models read that way are cached in requestedResourceDataModels, guarded like
   * requestedDataModels by that map's lock.
   */
  private IProcessModelVersion processModelVersion;
  private IProject eclipseProject;
  private final Map<IResource, RequestedDataModel<T>> requestedResourceDataModels = new HashMap<>();
  private final Map<IResource, ReadOperation<T>> resourceReadOperations = new ConcurrentHashMap<>();

  /**
   * the edit models handed out by getEditDataModelFor, per resource; edit models whose storage is
   * no workspace resource are kept in notResourceBasedEditDataModels. Both guarded by editDataModels.
   */
  private final Map<IResource, EditResourceDataModel<T>> editDataModels = new HashMap<>();
  private final Set<EditResourceDataModel<T>> notResourceBasedEditDataModels = new LinkedHashSet<>();

  protected AbstractProjectResourceDataModel(
          IResourceDataModelProvider<? extends IProjectResourceDataModel<T>, T> provider, ProjectModel project) {
    this.project = project;
    this.provider = provider;
  }

  /**
   * For a process model version: the project model is the one of the application project that the
   * version stands for (the deployment creates it).
   */
  protected AbstractProjectResourceDataModel(
          IResourceDataModelProvider<? extends IProjectResourceDataModel<T>, T> provider,
          IProcessModelVersion processModelVersion, IProject project) {
    this(provider, Project.of(processModelVersion).model());
    this.processModelVersion = processModelVersion;
    this.eclipseProject = project;
  }

  @Override
  public T createNewDataModelFor(FolderResource folder, String name,
          Object... additionalCreationParameters) {
    Resource resource = createNewResourceFor(folder, name);
    RequestedDataModel<T> requestedDataModel;
    // Only the lookup is under the lock. The model is created outside it, so two threads may
    // create a model for the same resource at once.
    synchronized (requestedDataModels) {
      requestedDataModel = requestedDataModels.get(resource);
    }
    if (requestedDataModel != null && requestedDataModel.exists()) {
      return requestedDataModel.dataModel;
    }
    T newDataModel = createNewDataModel(DataModelStorageFactory.createDataModelStorage(project(), resource),
            additionalCreationParameters);
    if (newDataModel != null) {
      // Checked again under the lock. If another thread cached a model for this resource in the
      // meantime, that one is returned and the new one is dropped, so all callers share one
      // instance. A null model is returned without being cached.
      synchronized (requestedDataModels) {
        requestedDataModel = requestedDataModels.get(resource);
        if (requestedDataModel == null || !requestedDataModel.exists()) {
          requestedDataModels.put(resource, new RequestedDataModel<>(newDataModel));
        }
        else {
          return requestedDataModel.dataModel;
        }
      }
    }
    return newDataModel;
  }

  /**
   * @param streamBase stream over which the new data model should be created
   * @param additionalCreationParameters
   * @return an initialized metadata object
   */
  protected T createNewDataModel(IDataModelStorage streamBase,
          Object... additionalCreationParameters) {
    return createNewDataModel(streamBase, (IProgressMonitor) null, additionalCreationParameters);
  }

  /**
   * Form with progress; subclasses override this one or {@link #createNewDataModel(IDataModelStorage, Object...)}.
   */
  protected T createNewDataModel(IDataModelStorage streamBase, IProgressMonitor monitor,
          Object... additionalCreationParameters) {
    throw new UnsupportedOperationException(getClass().getName() + " creates no data model");
  }

  protected Resource createNewResourceFor(FolderResource folder, String name) {
    // The extension includes the dot: name "Main" with ".pd" gives the file "Main.pd".
    name += getResourceFileExtension();
    return folder.file(name);
  }

  /**
   * @return the extension (including the dot), e.g. <code>".pd"</code>.
   */
  protected abstract String getResourceFileExtension();

  /**
   * @param resource
   * @return the IResourceDataModel for the resource specified
   */
  @Override
  public T getDataModelFor(Resource resource) {
    ReadOperation<T> readOperation;
    /*
     * The lock is held during adding the read operation so we are able to prevent
     * notifications during this phase. After adding the read operation,
     * the read and notification phase can run in parallel:
     * datamodel 1: read, notify
     * datamodel 2:       read, notify
     */
    synchronized (requestedDataModels) {
      RequestedDataModel<T> requestedDataModel = requestedDataModels.get(resource);
      if (requestedDataModel != null) {
        return requestedDataModel.dataModel;
      }
      readOperation = getOrCreateReadOperation(resource);
    }
    try {
      return readOperation.readDataModel();
    }
    finally {
      // Runs even when the read throws. When the last reader of a resource finishes, its
      // ReadOperation is removed from readOperations.
      synchronized (requestedDataModels) {
        finishReadOperation(readOperation);
      }
    }
  }

  /**
   * Throws IllegalStateException if a non-null model is already cached for the resource. An entry
   * holding null is replaced.
   */
  void cacheDataModel(Resource resource, T dataModel) {
    synchronized (requestedDataModels) {
      RequestedDataModel<T> requestedDataModel = requestedDataModels.get(resource);
      if (requestedDataModel == null || !requestedDataModel.exists()) {
        requestedDataModels.put(resource, new RequestedDataModel<>(dataModel));
      }
      else {
        throw new IllegalStateException("Data model for resource '" + resource
                + "' is already cached");
      }
    }
  }

  private void finishReadOperation(ReadOperation<T> readOperation) {
    if (readOperation.decreaseThreadCount()) {
      // remove the read operation for the given resource;
      // can be removed from the map, because its threadCount will be zero
      readOperations.remove(readOperation.getResource());
    }
  }

  private ReadOperation<T> getOrCreateReadOperation(Resource resource) {
    // computeIfAbsent creates at most one ReadOperation per resource. The caller holds the
    // requestedDataModels lock, so taking the operation and raising its count cannot interleave
    // with the removal in finishReadOperation.
    ReadOperation<T> readOperation = readOperations.computeIfAbsent(resource,
            r -> new ReadOperation<>(this, resource));
    // increase thread count because thread will be added after return
    readOperation.increaseThreadCount();
    return readOperation;
  }

  protected T readDataModelFor(IDataModelStorage streamBase) {
    return readDataModelFor(streamBase, (IProgressMonitor) null);
  }

  /**
   * Form with progress; subclasses override this one or {@link #readDataModelFor(IDataModelStorage)}.
   */
  protected T readDataModelFor(IDataModelStorage streamBase, IProgressMonitor monitor) {
    throw new UnsupportedOperationException(getClass().getName() + " reads no data model");
  }

  @Override
  public final Stream<T> getDataModels() {
    return getDataModels(project().fs().root());
  }

  @Override
  public final Stream<T> getAllDataModels() {
    return Stream.concat(getDataModels(), getAllRequiredDataModels());
  }

  protected Stream<T> getDataModels(FolderResource projectRoot) {
    List<Resource> resources = getDataModelResources(projectRoot);
    // The LinkedHashSet keeps resource order and drops models that are equal. For
    // AbstractResourceDataModel, equal means the same storage.
    LinkedHashSet<T> models = LinkedHashSet.newLinkedHashSet(resources.size());
    for (Resource resource : resources) {
      models.add(getDataModelFor(resource));
    }
    // Set only after every resource has been read. If a read throws, the flag keeps its old value.
    areModelsLoaded = true;
    return models.stream();
  }

  private List<Resource> getDataModelResources(FolderResource folder) {
    return getProvider().dataModelResource(folder);
  }

  @Override
  public Set<T> getLoadedDataModels() {
    Set<RequestedDataModel<T>> tmpRequestedDataModels;
    synchronized (requestedDataModels) {
      // The values are copied under the lock, and filtering runs on that snapshot. Entries holding
      // null are skipped.
      tmpRequestedDataModels = new HashSet<>(requestedDataModels.values());
      tmpRequestedDataModels.addAll(requestedResourceDataModels.values());
    }
    return tmpRequestedDataModels
            .stream()
            .filter(RequestedDataModel::exists)
            .map(entry -> entry.dataModel)
            .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Unmodifiable snapshot; later cache changes do not show in it.
   */
  Map<Resource, RequestedDataModel<T>> getRequestedDataModels() {
    synchronized (requestedDataModels) {
      return Collections.unmodifiableMap(new HashMap<>(requestedDataModels));
    }
  }

  /**
   * @return the model of the application project; project() is the view of the process model version
   */
  public ProjectModel projectModel() {
    return project;
  }

  /**
   * @return the DataModelProvider
   */
  public IResourceDataModelProvider<? extends IProjectResourceDataModel<T>, T> getProvider() {
    return provider;
  }

  void resourceChanged(IResourceDataModelEvent event) {
    IResource dataModelResource = event.getDataModelResource();
    // CHANGED refreshes only a model that is already cached. Resources not yet cached are read
    // only when they are first requested.
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.CHANGED) {
      refreshIfCached(dataModelResource);
    }
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.REMOVED) {
      RequestedDataModel<T> requestedDataModel;
      synchronized (requestedDataModels) {
        requestedDataModel = requestedResourceDataModels.get(dataModelResource);
      }
      // null if the resource was never cached or was cached without a model. Overrides of
      // dataModelResourceRemoved must accept null.
      T dataModel = (requestedDataModel == null) ? null : requestedDataModel.dataModel;
      dataModelResourceRemoved(event.getDataModelResource(), dataModel);
    }
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.ADDED) {
      // ADDED also refreshes a model already cached for the resource, before the added hook runs.
      refreshIfCached(dataModelResource);
      dataModelResourceAdded(event.getDataModelResource());
    }
  }

  private void refreshIfCached(Resource dataModelResource) {
    RequestedDataModel<T> requestedDataModel;
    synchronized (requestedDataModels) {
      requestedDataModel = requestedDataModels.get(dataModelResource);
      if (requestedDataModel == null) {
        return;
      }
      // Entries holding null are purged, not refreshed, so the next getDataModelFor reads the
      // resource again.
      if (!requestedDataModel.exists()) {
        requestedDataModels.remove(dataModelResource);
        return;
      }
    }
    if (requestedDataModel.exists()) {
      try {
        // Runs outside the lock. If the refresh fails with ResourceDataModelException, the model
        // stays cached in its previous state.
        requestedDataModel.dataModel.refresh();
      }
      catch (ResourceDataModelException e) {
        // ignore
      }
    }
  }

  /**
   * may be overridden to add some more specific behavior for a single data model
   * changed
   * 
   * @param dataModelResource
   */
  protected void dataModelResourceAdded(Resource dataModelResource) {
  }

  /**
   * will remove the metadata model from the stored set of metadata.
   * override to react more specifically to the removal of a metadata stream
   *
   * @param dataModelResource
   * @param dataModel
   *          the possible meta data object
   */
  protected void dataModelResourceRemoved(Resource dataModelResource,
          T dataModel) {
    synchronized (requestedDataModels) {
      requestedDataModels.remove(dataModelResource);
    }
  }

  @Override
  public void removed(T dataModel) {
    // The cache key is the model's own resource().
    dataModelResourceRemoved(dataModel.resource(), dataModel);
    dataModelResourceRemoved(dataModel.getResource(), dataModel);
  }

  @Override
  public boolean areModelsLoaded() {
    return areModelsLoaded;
  }

  protected Stream<IProjectResourceDataModel<T>> getAllRequiredProjectModelProviders() {
    return project.debs().allRequired()
            .flatMap(this::getProjectModelProvider);
  }

  private Stream<IProjectResourceDataModel<T>> getProjectModelProvider(ProjectModel requiredProject) {
    try {
      // A required project with no project model, or one whose lookup throws
      // ResourceDataModelException, is skipped instead of failing the whole stream.
      return Stream.ofNullable(getProvider().getProjectDataModelFor(requiredProject));
    }
    catch (ResourceDataModelException ex) {
      return Stream.empty();
    }
  }

  protected Stream<T> getAllRequiredDataModels() {
    // Loads every data model of every required project, through each one's getDataModels.
    return getAllRequiredProjectModelProviders().flatMap(IProjectResourceDataModel::getDataModels);
  }

  @Override
  public String toString() {
    return "Resource datamodel <"+ getClass().getSimpleName() +"> for project <"+ project().name() + ">";
  }

  @Override
  public void clearCache() {
    synchronized (requestedDataModels) {
      requestedDataModels.clear();
      requestedResourceDataModels.clear();
    }
    // Reset after the cache is cleared, so the next getDataModels reads every resource again.
    areModelsLoaded = false;
  }
  
  @Override
  public void initialize(Object... args) {
    // nothing to initialize by default
    initialize();
  }

  /**
   * Data models that initialize without arguments override this; {@link #initialize(Object...)} calls it.
   */
  public void initialize() {
  }

  /**
   * @param dataModel a data model that was read
   * @return whether the data model is kept in the cache; true by default
   */
  protected boolean shouldCacheDataModel(T dataModel) {
    return true;
  }

  /**
   * @return whether editors get a data model of their own instead of the cached one; false by
   *         default
   */
  protected boolean hasSeparateEditDataModel() {
    return false;
  }

  /**
   * The workspace resource a new data model with the given name is stored in: the file named name
   * plus the resource file extension.
   */
  protected IResource createNewResourceFor(IContainer container, String name) {
    return container.getFile(new Path(name + getResourceFileExtension()));
  }

  @Override
  public T createNewDataModelFor(IContainer container, String name, Object... additionalCreationParameters) {
    IResource file = createNewResourceFor(container, name);
    T newDataModel = createNewDataModel(DataModelStorageFactory.createDataModelStorage(file),
            additionalCreationParameters);
    if (newDataModel != null && shouldCacheDataModel(newDataModel)) {
      // If another thread cached a model for this resource in the meantime, that one is returned.
      synchronized (requestedDataModels) {
        RequestedDataModel<T> requestedDataModel = requestedResourceDataModels.get(file);
        if (requestedDataModel != null && requestedDataModel.exists()) {
          return requestedDataModel.dataModel;
        }
        requestedResourceDataModels.put(file, new RequestedDataModel<>(newDataModel));
      }
    }
    return newDataModel;
  }

  public T createNewDataModelFor(IContainer container, String name, IProgressMonitor monitor,
          Object... additionalCreationParameters) {
    return createNewDataModelFor(container, name, additionalCreationParameters);
  }

  @Override
  public T getDataModelFor(IResource resource) {
    ReadOperation<T> readOperation;
    synchronized (requestedDataModels) {
      RequestedDataModel<T> requestedDataModel = requestedResourceDataModels.get(resource);
      if (requestedDataModel != null) {
        return requestedDataModel.dataModel;
      }
      readOperation = resourceReadOperations.computeIfAbsent(resource, r -> new ReadOperation<>(this, resource));
      readOperation.increaseThreadCount();
    }
    try {
      return readOperation.readDataModel();
    }
    finally {
      synchronized (requestedDataModels) {
        if (readOperation.decreaseThreadCount()) {
          resourceReadOperations.remove(readOperation.getResource());
        }
      }
    }
  }

  /**
   * Called by the {@link ReadOperation} of a workspace resource once it has read the data model.
   */
  void cacheDataModel(IResource resource, T dataModel) {
    if (dataModel != null && !shouldCacheDataModel(dataModel)) {
      return;
    }
    synchronized (requestedDataModels) {
      RequestedDataModel<T> requestedDataModel = requestedResourceDataModels.get(resource);
      if (requestedDataModel == null || !requestedDataModel.exists()) {
        requestedResourceDataModels.put(resource, new RequestedDataModel<>(dataModel));
      }
    }
  }

  /**
   * @return the workspace resource of the project at the path of the given resource (which need
   *         not exist yet)
   */
  IResource eclipseResource(Resource resource) {
    String path = resource.path().toString();
    return resource instanceof FileResource ? eclipseProject.getFile(path) : eclipseProject.getFolder(path);
  }

  @Override
  public IEditResourceDataModel<T> getEditDataModelFor(IDataModelStorage storage) {
    IResource resource = storage.isResource() ? storage.getResource() : null;
    synchronized (editDataModels) {
      if (resource != null) {
        EditResourceDataModel<T> editDataModel = editDataModels.get(resource);
        if (editDataModel != null) {
          editDataModel.increaseEditors();
          return editDataModel;
        }
      }
      T dataModel = resource != null && !hasSeparateEditDataModel()
              ? getDataModelFor(resource)
              : readDataModelFor(storage);
      if (dataModel == null) {
        return null;
      }
      var editDataModel = new EditResourceDataModel<>(this, dataModel);
      if (resource != null) {
        editDataModels.put(resource, editDataModel);
      }
      else {
        notResourceBasedEditDataModels.add(editDataModel);
      }
      return editDataModel;
    }
  }

  /**
   * Called when an editor no longer uses an edit data model; the last one releases it.
   */
  public void decreaseEditors(EditResourceDataModel<T> editDataModel) {
    synchronized (editDataModels) {
      if (editDataModel.doDecreaseEditors()) {
        editDataModels.values().remove(editDataModel);
        notResourceBasedEditDataModels.remove(editDataModel);
      }
    }
  }

  /**
   * @return the data models in edit whose storage is no workspace resource
   */
  protected Set<T> getNotResourceBasedDataModels() {
    Set<T> models = new LinkedHashSet<>();
    synchronized (editDataModels) {
      for (EditResourceDataModel<T> editDataModel : notResourceBasedEditDataModels) {
        models.add(editDataModel.getResourceDataModel());
      }
    }
    return models;
  }

  @Override
  public ReadResult<T> getDataModels(ProjectRelationSearchScope scope) {
    ReadResult<T> own = getDataModels(eclipseProject);
    if (scope == ProjectRelationSearchScope.CURRENT_PROJECT) {
      return own;
    }
    LinkedHashSet<T> models = new LinkedHashSet<>(own.getModels());
    Map<IPath, ResourceDataModelException> errors = new LinkedHashMap<>(errorsOf(own));
    for (IProjectResourceDataModel<T> related : getAllRelatedProjectResourceDataModels(scope).getModels()) {
      ReadResult<T> result = related.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
      models.addAll(result.getModels());
      errors.putAll(errorsOf(result));
    }
    return new ReadResult<>(models, errors);
  }

  @Override
  public ReadResult<T> getDataModels(IContainer container) {
    LinkedHashSet<T> models = new LinkedHashSet<>();
    Map<IPath, ResourceDataModelException> errors = new LinkedHashMap<>();
    try {
      container.accept(resource -> {
        if (isDataModelResource(resource)) {
          try {
            T dataModel = getDataModelFor(resource);
            if (dataModel != null) {
              models.add(dataModel);
            }
          }
          catch (ResourceDataModelException ex) {
            errors.put(resource.getFullPath(), ex);
          }
        }
        return true;
      });
    }
    catch (CoreException ex) {
      errors.put(container.getFullPath(), new ResourceDataModelException(ex));
    }
    if (container.equals(eclipseProject)) {
      // Set only after every resource of the project has been read.
      areModelsLoaded = true;
    }
    return new ReadResult<>(models, errors);
  }

  public ReadResult<T> getDataModels(ProjectRelationSearchScope scope, IProgressMonitor monitor) {
    return getDataModels(scope);
  }

  public ReadResult<T> getDataModels(IContainer container, IProgressMonitor monitor) {
    return getDataModels(container);
  }

  private static <T> Map<IPath, ResourceDataModelException> errorsOf(ReadResult<T> result) {
    return result.getErrors() == null ? Map.of() : result.getErrors();
  }

  /**
   * @param scope which projects are related: the required or the dependent ones
   * @return the project data models of the related projects (without this one)
   */
  public ReadResult<IProjectResourceDataModel<T>> getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope scope) {
    LinkedHashSet<IProjectResourceDataModel<T>> related = new LinkedHashSet<>();
    Map<IPath, ResourceDataModelException> errors = new LinkedHashMap<>();
    if (scope == ProjectRelationSearchScope.CURRENT_PROJECT) {
      return new ReadResult<>(related, errors);
    }
    if (processModelVersion == null) {
      if (scope == ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS) {
        getAllRequiredProjectModelProviders().forEach(related::add);
      }
      return new ReadResult<>(related, errors);
    }
    var relation = scope == ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS
            ? ProcessModelVersionRelation.REQUIRED
            : ProcessModelVersionRelation.DEPENDENT;
    for (IProcessModelVersion pmv : processModelVersion.getAllRelatedProcessModelVersions(relation)) {
      try {
        IProjectResourceDataModel<T> projectDataModel = provider.getProjectDataModelFor(pmv);
        if (projectDataModel != null) {
          related.add(projectDataModel);
        }
      }
      catch (ResourceDataModelException ex) {
        errors.put(new Path(pmv.getProjectName()), ex);
      }
    }
    return new ReadResult<>(related, errors);
  }

  @Override
  public boolean isDataModelResource(IResource resource) {
    return resource != null
            && resource.getType() == IResource.FILE
            && resource.getName().endsWith(getResourceFileExtension())
            && provider.isDataModelResource(resource);
  }

  @Override
  public boolean hasDataModelResources(IResource container) {
    if (isDataModelResource(container)) {
      return true;
    }
    if (!(container instanceof IContainer folder)) {
      return false;
    }
    boolean[] found = {false};
    try {
      folder.accept(resource -> {
        found[0] |= isDataModelResource(resource);
        return !found[0];
      });
    }
    catch (CoreException ex) {
      throw new ResourceDataModelException(ex);
    }
    return found[0];
  }

  private void refreshIfCached(IResource dataModelResource) {
    RequestedDataModel<T> requestedDataModel;
    synchronized (requestedDataModels) {
      requestedDataModel = requestedResourceDataModels.get(dataModelResource);
      if (requestedDataModel == null) {
        return;
      }
      if (!requestedDataModel.exists()) {
        requestedResourceDataModels.remove(dataModelResource);
        return;
      }
    }
    try {
      requestedDataModel.dataModel.refresh();
    }
    catch (ResourceDataModelException e) {
      // ignore
    }
  }

  /**
   * may be overridden to add some more specific behavior for a single data model
   * changed
   * 
   * @param dataModelResource
   */
  protected void dataModelResourceAdded(IResource dataModelResource) {
  }

  /**
   * will remove the metadata model from the stored set of metadata.
   * override to react more specifically to the removal of a metadata stream
   *
   * @param dataModelResource
   * @param dataModel
   *          the possible meta data object
   */
  protected void dataModelResourceRemoved(IResource dataModelResource,
          T dataModel) {
    synchronized (requestedDataModels) {
      requestedResourceDataModels.remove(dataModelResource);
    }
  }

  @Override
  public boolean areAllModelsLoaded() {
    if (!areModelsLoaded) {
      return false;
    }
    return getAllRelatedProjectResourceDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS)
            .getModels().stream().allMatch(IProjectResourceDataModel::areModelsLoaded);
  }

  @Override
  public void stop() {
    clearCache();
    synchronized (editDataModels) {
      editDataModels.clear();
    }
  }

  @Override
  public IProject getProject() {
    return eclipseProject;
  }

  @Override
  public IProcessModelVersion getProcessModelVersion() {
    return processModelVersion;
  }
  
  static class RequestedDataModel<T> {
    private final T dataModel;
    
    private RequestedDataModel(T dataModel) {
      this.dataModel = dataModel;
    }

    /**
     * An entry wrapping null counts as absent. Callers replace it or purge it.
     */
    private boolean exists() {
      if (dataModel != null) {
        return true;
      }
      return false;
    }
  }
}
