/*
 * Singleton manager that collects the registered resource data model providers from the extension
 * point manager on start and exposes them read-only. It stops them all at once when the manager
 * stops, or per project through stopAllFor.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;

import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.List;

@Singleton
public class ResourceDataModelProviderManager
  extends AbstractManager
  implements IResourceDataModelProviderManager
{

  /**
   * Assigned only in doStart, so the getter and both stop methods need the manager to have been
   * started.
   */
  private List<IResourceDataModelProvider> providers;

  @Override
  public List<IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel>> getResourceDataModelProviders()
  {
    // The returned list is a view, so callers cannot add or remove providers through it.
    return Collections.unmodifiableList(providers);
  }

  @Override
  public String getName()
  {
    return "Resource Data Model Manager";
  }

  @Override
  protected void doStart()
  {
    providers = IIvyExtensionPointManager.instance().getExtensions(IResourceDataModelProvider.class);
  }

  @Override
  protected void doStop()
  {
    providers.forEach(IResourceDataModelProvider::stop);
  }

  @Override
  public void stopAllFor(ProjectModel project)
  {
    providers.forEach(p -> p.stop(project));
  }

}
