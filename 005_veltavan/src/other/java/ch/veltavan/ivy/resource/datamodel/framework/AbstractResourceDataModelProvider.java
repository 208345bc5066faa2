/*
 * Keeps one project data model per project in a concurrent map, created on first request through
 * createProjectDataModel and dropped with its cache cleared by stop. Single data models are looked
 * up by going through that project data model. Listeners sit in a plain list guarded by its own
 * lock, and events are delivered to a copy of it. notifyProjectDataModel hands resource events to
 * the project data model's resourceChanged, while fireTransientDataModelChange reaches only the
 * listeners.
 */
package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.api.API;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

/**
 * The AbstractResourceDataModelProvider manages the lifecycle of data models. 
 * 
 * In general it holds reference to one AbstractProjectResourceDataModel for each project. 
 * A AbstractProjectResourceDataModel in turn may create and hold references to AbstractResourceDataModel sub classes.
 * 
 * @see AbstractProjectResourceDataModel
 * @see AbstractResourceDataModel
 */
public abstract class AbstractResourceDataModelProvider<T extends IProjectResourceDataModel<D>, D extends IResourceDataModel>
          implements IResourceDataModelProvider<T,D> {

  protected final static Logger BASE_LOGGER = Logger.getPackageLogger(AbstractResourceDataModelProvider.class);
  private final ConcurrentMap<ProjectModel, T> dataModelProjects = new ConcurrentHashMap<>();
  private final List<IResourceDataModelListener> listeners = new ArrayList<>();

  /**
   * Create an initialized WorkingModel for a project.
   *
   * @param project
   * @return the created model.
   */
  protected abstract T createProjectDataModel(ProjectModel project);

  @Override
  public T getProjectDataModelFor(ProjectModel project) {
    API.checkParameterNotNull(project, "project");
    // A plain get first answers the common case without the map's compute path; computeIfAbsent
    // then makes concurrent first callers for one project share a single created model. If
    // createProjectDataModel returns null, nothing is stored and null is returned.
    T dataModelProject = dataModelProjects.get(project);
    if (dataModelProject != null) {
      return dataModelProject;
    }
    return dataModelProjects.computeIfAbsent(project, this::createProjectDataModel);
  }

  @Override
  public Stream<T> getProjectAndAllRelatedProjectDataModelsFor(ProjectModel project) {
    T projectDataModel = getProjectDataModelFor(project);
    // The own model comes first, followed by the required projects' models; the cast requires the
    // project data model to extend AbstractProjectResourceDataModel.
    return Stream.concat(Stream.of(projectDataModel),
            ((AbstractProjectResourceDataModel)projectDataModel).getAllRequiredProjectModelProviders());
  }

  @Override
  public D getDataModelFor(ProjectModel project, Resource resource) {
    T projectDataModel = getProjectDataModelFor(project);
    return projectDataModel.getDataModelFor(resource);
  }

  @Override
  public void stop(ProjectModel project) {
    // Removing before clearing means a later getProjectDataModelFor builds a fresh model instead
    // of reusing the cleared one.
    T dataModelProject = dataModelProjects.remove(project);
    if (dataModelProject != null) {
      dataModelProject.clearCache();
    }
  }

  @Override
  public void stop() {
    for (T dataModelProject : dataModelProjects.values()) {
      dataModelProject.clearCache();
    }
    dataModelProjects.clear();
  }

  public List<T> getCachedProjectDataModels() {
    // A snapshot: models created after this call are not in the returned list, and the list itself
    // cannot be modified.
    return Collections.unmodifiableList(new ArrayList<>(dataModelProjects.values()));
  }

  @Override
  public void addResourceDataModelListener(IResourceDataModelListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  @Override
  public void removeResourceDataModelListener(IResourceDataModelListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  void notifyProjectDataModel(IResourceDataModelEvent event) {
    // getProjectDataModelFor creates the project data model if none exists yet, so an event for a
    // project not requested before still creates one.
    IProjectResourceDataModel<D> projectModel = getProjectDataModelFor(event.project());
    if (projectModel != null && projectModel instanceof AbstractProjectResourceDataModel) {
      ((AbstractProjectResourceDataModel<?>) projectModel).resourceChanged(event);
    }
  }

  protected void notifyDataModelListeners(IResourceDataModelEvent event) {
    List<IResourceDataModelListener> copy;
    // The copy is taken under the lock and listeners are called outside it, so a listener may add
    // or remove listeners during the callback.
    synchronized (listeners) {
      copy = new ArrayList<>(listeners);
    }
    for (IResourceDataModelListener listener : copy) {
      listener.dataModelChanged(event);
    }
  }

  public void fireTransientDataModelChange(ResourceTransientDataModelChangeEvent event) {
    notifyDataModelListeners(event);
  }
}
