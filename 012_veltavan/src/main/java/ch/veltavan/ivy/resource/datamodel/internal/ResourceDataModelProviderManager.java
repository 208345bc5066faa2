/*
 * Keeps a registry of resource data model providers keyed by name and answers which provider, and
 * which data model, belongs to a given resource. Lookups walk the providers in registration order
 * and take the first one whose isDataModelResource accepts the resource. Per-version operations
 * fan out to the registered providers: creating project data models for a process model version,
 * stopping them for a project, and clearing one provider's cache on request. The manager's own
 * start and stop do nothing.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IApplicationConfigurationManager.class)
public class ResourceDataModelProviderManager extends AbstractManager implements IResourceDataModelProviderManager
{

  /**
   * LinkedHashMap keeps registration order, and that order decides which provider wins when
   * several accept the same resource.
   */
  private final Map<String, IResourceDataModelProvider<?, ?>> providers = new LinkedHashMap<>();
  private final IApplicationConfigurationManager appConfigManager;

  @Inject
  public ResourceDataModelProviderManager(IApplicationConfigurationManager appConfigManager)
  {
    this.appConfigManager = appConfigManager;
  }

  @Override
  public void addResourceDataModelProvider(IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> rdmp)
  {
    // A second provider with the same name replaces the first but keeps the first one's position
    // in the order.
    providers.put(rdmp.getName(), rdmp);
  }

  @Override
  public IResourceDataModelProvider<?, ?> getResourceDataModelProvider(IResourceDataModel rdm)
  {
    if (rdm == null)
    {
      // A null model yields null instead of failing on getResource.
      return null;
    }
    return getResourceDataModelProviders()
            .stream()
            .filter(provider -> provider.isDataModelResource(rdm.getResource()))
            .findFirst()
            .orElse(null);
  }

  @Override
  public List<IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel>> getResourceDataModelProviders()
  {
    // Copying into a new list means later add or remove calls do not change a list already
    // returned. It also means loops over the list are not disturbed if a provider is registered or
    // removed in the meantime.
    ArrayList<IResourceDataModelProvider<?, ?>> list = new ArrayList<>(providers.values());
    return Collections.unmodifiableList(list);
  }

  @Override
  public void removeResourceDataModelProvider(IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> rdmp)
  {
    providers.remove(rdmp.getName());
  }

  @Override
  public String getName()
  {
    return "Resource Data Model Provider Manager";
  }

  @Override
  protected void doStart()
  {
  }

  @Override
  protected void doStop()
  {
  }

  @Override
  public void ensureAllAreCreatedAndStartedFor(IProcessModelVersion targetPmv)
  {
    for (IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> provider : getResourceDataModelProviders())
    {
      // The returned project data model is discarded; the call is made so that each provider
      // creates it for the version.
      provider.getProjectDataModelFor(targetPmv);
    }
  }

  @Override
  public void stopAllFor(ProjectModel project)
  {
    getResourceDataModelProviders().forEach(provider -> provider.stop(project));
  }

  @Override
  public IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return appConfigManager;
  }

  /**
   * Returns success even when no provider has the name or no process model version has the id; in
   * that case nothing is cleared.
   */
  ClusterChannelResponseMessage clearCacheOfProjectResourceDataModel(String providerName, long processModelVersionId)
  {
    IResourceDataModelProvider<?, ?> provider = providers.get(providerName);
    IProcessModelVersion pmv = appConfigManager.getProcessModelVersion(processModelVersionId);
    if (provider != null && pmv != null)
    {
      provider.getProjectDataModelFor(pmv).clearCache();
    }
    return ClusterChannelResponseMessage.SUCCESS_RESPONSE_MESSAGE;
  }

  @Override
  public IResourceDataModel getResourceDataModel(IResource eclipseResource)
  {
    for (IResourceDataModelProvider<?, ?> provider : getResourceDataModelProviders())
    {
      if (provider.isDataModelResource(eclipseResource))
      {
        return provider.getDataModelFor(eclipseResource);
      }
    }
    // Null when no registered provider accepts the resource.
    return null;
  }
}
