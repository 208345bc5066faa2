package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.internal.ResourceDataModelProviderManager;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Manager interface for IResourceDataModelProviders.
 * This class acts as delegate for resource of all data model providers or not working for specific type of models.
 * 
 */
@ImplementedBy(ResourceDataModelProviderManager.class)
public interface IResourceDataModelProviderManager extends IManager {

  /**
   * @return all registered resource data model provider
   */
  public List<IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel>> getResourceDataModelProviders();

  /**
   * Stops all data model providers for a given project.
   * 
   * @param project The project to stop all providers for.
   */
  public void stopAllFor(ProjectModel project);
  
  static IResourceDataModelProviderManager instance() {
    return DiCore.getGlobalInjector().getInstance(IResourceDataModelProviderManager.class);
  }

}
