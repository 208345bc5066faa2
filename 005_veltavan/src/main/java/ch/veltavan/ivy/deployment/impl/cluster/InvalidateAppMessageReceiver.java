/*
 * Refreshes a node's local view of an application when an `InvalidateApp` message arrives. It
 * first looks the app up by security context name, app name and verison. It then closes each
 * project's file system, refreshes each project's state and clears every resource data model
 * provider's cache for those projects. Last, it reloads the app config and ensures the web
 * context. The response is always null.
 */
package ch.veltavan.ivy.deployment.impl.cluster;

import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.web.WebAppContextManager;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.security.ISecurityContextRepository;

public class InvalidateAppMessageReceiver implements IClusterChannelMessageReceiver
{
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public ClusterResponse receive(ClusterMessage message, IClusterChannelMessageReceiver.ClusterMessageContext ctx)
  {
    var msg = (InvalidateApp)message;
    var securityContext = ISecurityContextRepository.instance().get(msg.securityContext());
    var app = ApplicationRepository.of(securityContext).findByNameAndVersion(msg.app(), msg.verison()).orElse(null);

    // The stream is collected once, so the close, refresh and cache-clearing passes all work on
    // the same project list.
    var projects = app.projects().all().toList();
    // Every file system is closed before any state refresh. This matches the sender side, which
    // closes a project's file system before replacing its archive and refreshing state.
    projects.forEach(p -> p.model().fs().close());
    for(var project : projects)
    {
      project.state().refresh();
    }

    for (IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> provider : IResourceDataModelProviderManager.instance().getResourceDataModelProviders())
    {
      for(var project : projects)
      {
        provider.getProjectDataModelFor(project.model()).clearCache();
      }
    }

    // The config is reloaded only after all project caches are cleared, and the web context is
    // ensured last.
    app.config().reload();
    WebAppContextManager.instance().ensure(app);
    return null;
  }
}
