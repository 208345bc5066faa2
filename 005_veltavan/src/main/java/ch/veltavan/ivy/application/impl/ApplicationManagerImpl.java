/*
 * Starts and stops the application layer as a singleton manager. doStart binds the role
 * configuration delegator, subscribes the config reloader to the event bus, and starts the
 * application repository, the project repository and the project service manager. It then
 * registers one cluster receiver per event type and the branding listener, and finally starts the
 * project and app caches. doStop takes the same pieces down in close to reverse order and ends by
 * shutting down ZipFs. The nested receivers turn app and project events that arrive over the
 * cluster channel into local notifications.
 */
package ch.veltavan.ivy.application.impl;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.application.ApplicationManager;
import ch.veltavan.ivy.application.app.cache.AppCacheRegistry;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.app.event.AppEvents.AppChangedEvent;
import ch.veltavan.ivy.application.app.event.AppEvents.AppCreatedEvent;
import ch.veltavan.ivy.application.app.event.AppEvents.AppDeletedEvent;
import ch.veltavan.ivy.application.app.event.AppEvents.AppRedeployEvent;
import ch.veltavan.ivy.application.app.event.AppEvents.ProjectChangedEvent;
import ch.veltavan.ivy.application.app.event.AppEvents.ProjectCreatedEvent;
import ch.veltavan.ivy.application.app.event.AppEvents.ProjectDeletedEvent;
import ch.veltavan.ivy.application.app.impl.ApplicationRepositoryImpl;
import ch.veltavan.ivy.application.app.state.CasesCounter;
import ch.veltavan.ivy.application.branding.BrandingAppEventListener;
import ch.veltavan.ivy.application.cluster.impl.SystemEventClusterMessage;
import ch.veltavan.ivy.application.cluster.impl.SystemEventMessageReceiver;
import ch.veltavan.ivy.application.config.impl.AppConfigReloader;
import ch.veltavan.ivy.application.project.cache.ProjectCacheRegistry;
import ch.veltavan.ivy.application.project.impl.ProjectRepositoryImpl;
import ch.veltavan.ivy.application.project.service.impl.ProjectServiceManager;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.role.internal.RoleConfigDelegator;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.RoleConfigurationDelgatorProvider;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
@StartAfter(ISecurityManager.class)
public class ApplicationManagerImpl extends AbstractManager implements ApplicationManager
{
  private final ApplicationRepositoryImpl apps;
  private final ProjectRepositoryImpl projects;
  /**
   * Not final and not set by the constructor, so it stays null and casesCounter() returns null
   * until register supplies a counter; a later register call replaces the earlier one.
   */
  private CasesCounter casesCounter;

  private final IClusterManager clusterManager;
  /**
   * One instance lives as long as the manager; doStart registers it with AppEvents and doStop
   * unregisters that same object.
   */
  private final BrandingAppEventListener brandingApplicationListener = new BrandingAppEventListener();
  /**
   * Subscribed in doStart and unsubscribed in doStop through the same field, so both calls see the
   * same object.
   */
  private final AppConfigReloader appConfigReloader = new AppConfigReloader();

  /**
   * Only the two repositories and the cluster manager are injected; the event bus, cache
   * registries and project service manager are reached through their own instance() calls.
   */
  @Inject
  public ApplicationManagerImpl(ApplicationRepositoryImpl apps,
          ProjectRepositoryImpl projects,
          IClusterManager clusterManager)
  {
    this.apps = apps;
    this.projects = projects;
    this.clusterManager = clusterManager;
  }

  @Override
  protected void doStart()
  {
    // Bound before any repository starts, and unbound only after both repositories have stopped in
    // doStop.
    RoleConfigurationDelgatorProvider.bind(RoleConfigDelegator.class);
    EventBus.instance().subscribe(appConfigReloader);
    apps.start();
    projects.start();
    ProjectServiceManager.instance().start();
    // Each receiver is keyed by the message class it handles, and doStop removes them by the same
    // class keys. A new event type therefore needs both a registration here and a matching
    // unregister call in doStop.
    clusterManager.getClusterChannel().registerMessageReceiver(SystemEventClusterMessage.class, new SystemEventMessageReceiver(projects));
    clusterManager.getClusterChannel().registerMessageReceiver(AppCreatedEvent.class, new AppCreatedMessageReceiver());
    clusterManager.getClusterChannel().registerMessageReceiver(AppChangedEvent.class, new AppChangedMessageReceiver());
    clusterManager.getClusterChannel().registerMessageReceiver(AppRedeployEvent.class, new AppRedeployMessageReceiver());
    clusterManager.getClusterChannel().registerMessageReceiver(AppDeletedEvent.class, new AppDeletedMessageReceiver());
    clusterManager.getClusterChannel().registerMessageReceiver(ProjectCreatedEvent.class, new ProjectCreatedMessageReceiver());
    clusterManager.getClusterChannel().registerMessageReceiver(ProjectChangedEvent.class, new ProjectChangedMessageReceiver());
    clusterManager.getClusterChannel().registerMessageReceiver(ProjectDeletedEvent.class, new ProjectDeletedMessageReceiver());
    AppEvents.register(brandingApplicationListener);
    
    // The cache registries start last, after the repositories, receivers and listeners are in
    // place.
    ProjectCacheRegistry.instance().start();
    AppCacheRegistry.instance().start();
  }

  @Override
  protected void doStop()
  {
    // Caches stop first, the mirror of their start at the end of doStart.
    AppCacheRegistry.instance().stop();
    ProjectCacheRegistry.instance().stop();
    
    EventBus.instance().unsubscribe(appConfigReloader);
    AppEvents.unregister(brandingApplicationListener);
    clusterManager.getClusterChannel().unregisterMessageReceiver(ProjectCreatedEvent.class);
    clusterManager.getClusterChannel().unregisterMessageReceiver(ProjectChangedEvent.class);
    clusterManager.getClusterChannel().unregisterMessageReceiver(ProjectDeletedEvent.class);
    clusterManager.getClusterChannel().unregisterMessageReceiver(AppDeletedEvent.class);
    clusterManager.getClusterChannel().unregisterMessageReceiver(AppChangedEvent.class);
    clusterManager.getClusterChannel().unregisterMessageReceiver(AppRedeployEvent.class);
    clusterManager.getClusterChannel().unregisterMessageReceiver(AppCreatedEvent.class);
    clusterManager.getClusterChannel().unregisterMessageReceiver(SystemEventClusterMessage.class);
    ProjectServiceManager.instance().stop();
    projects.stop();
    apps.stop();
    RoleConfigurationDelgatorProvider.unbind();
    // ZipFs has no counterpart in doStart; shutting it down is the final step of stopping.
    ZipFs.shutdown();
  }
  
  @Override
  public CasesCounter casesCounter()
  {
    return casesCounter;
  }
  
  @Override
  public void register(CasesCounter counter)
  {
    this.casesCounter = counter;
  }

  @Override
  public String getName()
  {
    return "Application Manager";
  }

  /**
   * Each nested receiver casts the message to the event class it was registered under in doStart
   * and passes it to AppEvents.notifyLocal, so listeners on this node see the event. Returning
   * null sends no response back. A receiver registered under a different class would fail on the
   * cast with a ClassCastException.
   */
  public static class AppCreatedMessageReceiver implements IClusterChannelMessageReceiver
  {
    @Override
    public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
    {
      AppEvents.instance().notifyLocal((AppCreatedEvent) message);
      return null;
    }
  }

  public static class AppChangedMessageReceiver implements IClusterChannelMessageReceiver
  {
    @Override
    public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
    {
      AppEvents.instance().notifyLocal((AppChangedEvent) message);
      return null;
    }
  }

  public static class AppRedeployMessageReceiver implements IClusterChannelMessageReceiver
  {
    @Override
    public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
    {
      AppEvents.instance().notifyLocal((AppRedeployEvent) message);
      return null;
    }
  }

  public static class AppDeletedMessageReceiver implements IClusterChannelMessageReceiver
  {
    @Override
    public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
    {
      AppEvents.instance().notifyLocal((AppDeletedEvent) message);
      return null;
    }
  }

  /**
   * Project events go through the same AppEvents dispatcher as application events.
   */
  public static class ProjectCreatedMessageReceiver implements IClusterChannelMessageReceiver
  {
    @Override
    public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
    {
      AppEvents.instance().notifyLocal((ProjectCreatedEvent) message);
      return null;
    }
  }
  
  public static class ProjectChangedMessageReceiver implements IClusterChannelMessageReceiver
  {
    @Override
    public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
    {
      AppEvents.instance().notifyLocal((ProjectChangedEvent) message);
      return null;
    }
  }

  public static class ProjectDeletedMessageReceiver implements IClusterChannelMessageReceiver
  {
    @Override
    public ClusterResponse receive(ClusterMessage message, ClusterMessageContext ctx)
    {
      AppEvents.instance().notifyLocal((ProjectDeletedEvent) message);
      return null;
    }
  }
}
