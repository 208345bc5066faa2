package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.internal.ResourceDataModelProviderManager;

import com.google.inject.ImplementedBy;

import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * 
 * This manager handles the registered data model manager. It delegates all specific tasks to the
 * concrete data model manager for special things.
 * 
 */
@ImplementedBy(ResourceDataModelProviderManager.class)
public interface IResourceDataModelProviderManager extends IManager
{
  /**
   * The wildcard types accept any provider, whatever its project model and model types.
   */
  void addResourceDataModelProvider(
          IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> rdmm);

  /**
   * Counterpart of addResourceDataModelProvider. Pass the same instance that was added.
   */
  void removeResourceDataModelProvider(
          IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> rdmm);

  /**
   * Finds the registered provider that is responsible for the given data model.
   */
  IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> getResourceDataModelProvider(
          IResourceDataModel storage);

  /**
   * Returns all resource data model providers.
   * 
   * @return the found resource data model provider
   */
  List<IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel>> getResourceDataModelProviders();

  /**
   * Ensures all registered data model providers are instantiated for the current pmv.
   * 
   * @param pmv
   */
  void ensureAllAreCreatedAndStartedFor(IProcessModelVersion pmv);

  IApplicationConfigurationManager getApplicationConfigurationManager();

  /**
   * Searches for the resources data model that matches to the given resource. Looks just for the
   * main resource for the data model. Decides on the prefix and suffix of the resource name which
   * is the matching data model resource or not.
   * 
   * @param res
   * @return null or if found the resource that contains the overview
   */
  IResourceDataModel getResourceDataModel(IResource res);

  /**
   * Stops all data model providers for a given project.
   * 
   * @param project The project to stop all providers for.
   */
  void stopAllFor(ProjectModel project);

  static IResourceDataModelProviderManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IResourceDataModelProviderManager.class);
  }
}
