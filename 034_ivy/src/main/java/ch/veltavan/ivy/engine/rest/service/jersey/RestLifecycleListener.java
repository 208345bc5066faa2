/*
 * Reloads a Jersey container when the resources it serves may have changed. On startup it creates
 * a ReloadListener bound to the container and subscribes it to the event bus for class loader
 * deprecation events. It also registers an AppChangeListener for application configuration events,
 * and shutdown removes both listeners. An app change reloads only when the snapshot of released,
 * active project versions and their hashes differs, while a deprecated class loader in the same
 * app reloads directly. After a failed reload, the next attempt re-initializes the servlet
 * container instead of reloading it.
 */
package ch.veltavan.ivy.engine.rest.service.jersey;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.java.ClassLoaderTreeDeprecationEvent;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.ws.rs.ext.Provider;

import net.engio.mbassy.listener.Handler;

import org.glassfish.jersey.server.spi.Container;
import org.glassfish.jersey.server.spi.ContainerLifecycleListener;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Triggers service to reload, when corresponding classes are loaded
 */
@Provider
public class RestLifecycleListener implements ContainerLifecycleListener
{
  private static final Logger LOGGER = Logger.getLogger(RestLifecycleListener.class);

  @Inject
  private IEventBus eventBus;
  @Inject
  private IApplicationConfigurationManager appsManager;
  /**
   * Created in onStartup and shared with AppChangeListener, which forwards each handled change to
   * it.
   */
  private ReloadListener listener;
  private AppChangeListener appListener;

  @Override
  @SuppressWarnings("removal")
  public void onStartup(Container startingContainer)
  {
    LOGGER.debug("Starting JAX-RS container "+startingContainer);
    listener = new ReloadListener(startingContainer);
    eventBus.subscribe(listener);
    appListener = new AppChangeListener();
    appsManager.addApplicationConfigurationListener(appListener);
  }

  @Override
  @SuppressWarnings("removal")
  public void onShutdown(Container shutdownContainer)
  {
    LOGGER.debug("Stopping JAX-RS container "+shutdownContainer);
    appsManager.removeApplicationConfigurationListener(appListener);
    eventBus.unsubscribe(listener);
  }

  @Override
  public void onReload(Container reloadContainer)
  {
    // currently there is no external trigger
    // from user to reload
  }

  /**
   * Reloads rest container when project pmv's or apps change
   */
  private class AppChangeListener implements IApplicationConfigurationListener
  {
    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      // Each branch resolves the changed object to its application and passes the object along for
      // logging; events of any other kind are ignored.
      if (event.objectKind() == IProcessModelVersion.class)
      {
        var pmv = appsManager.getProcessModelVersion(event.objectKey());
        listener.handleAppChange(pmv.getApplication(), pmv);
      }
      else if (event.objectKind() == IProcessModel.class)
      {
        var pm = appsManager.getProcessModel(event.objectKey());
        listener.handleAppChange(pm.getApplication(), pm);
      }
      else if (event.objectKind() == IApplication.class)
      {
        // The key is cast to Long, so application events must carry the numeric id; an unknown id
        // finds nothing and is ignored.
        var id = (Long)event.objectKey();
        IApplicationRepository.instance().findById(id).ifPresent(app -> listener.handleAppChange(app, app));
      }
    }
  }

  /**
   * Reloads rest container when deployed class loaders change
   */
  private static class ReloadListener
  {
    private final Container container;
    private boolean lost = false;
    /**
     * A snapshot mapping pmv id to project hash, taken at construction and replaced only when
     * handleAppChange triggers a reload.
     */
    private Map<Long, String> deployedPmvs;

    private ReloadListener(Container container)
    {
      this.container = container;
      // orElseThrow makes construction, and so onStartup, fail if no application has the
      // container's name.
      var app = IApplicationRepository.instance().findByName(getAppName()).orElseThrow();
      deployedPmvs = releasedPmvState(app);
    }

    private static Map<Long, String> releasedPmvState(IApplication app)
    {
      // Keeps only released versions of the internal type that inherit an ACTIVE state and have a
      // project hash. For example, released pmv 7 (hash a1, active) and pmv 8 (inactive) give
      // {7=a1}. Collectors.toMap throws if two entries share an id.
      return app.getProcessModels()
              .stream()
              .map(IProcessModel::getReleasedProcessModelVersion)
              .filter(IProcessModelVersionInternal.class::isInstance)
              .map(IProcessModelVersionInternal.class::cast)
              .filter(pmv -> ActivityState.ACTIVE.equals(pmv.getInheritedActivityState()))
              .filter(pmv -> pmv.getProjectHash() != null)
              .collect(Collectors.toMap(IProcessModelVersion::getId, IProcessModelVersionInternal::getProjectHash));
    }

    @Handler
    public void handleDeprectatedClassLoader(ClassLoaderTreeDeprecationEvent event)
    {
      // A null result from IProcessModelVersion.of ends the chain; the snapshot is not updated on
      // this path.
      Optional.ofNullable(IProcessModelVersion.of(event.project()))
              .map(IProcessModelVersion::getApplication)
              .filter(this::isMyApp)
              .ifPresent(app -> {
                LOGGER.debug("Flush JAX-RS application configuration because the class loader tree for the project '" + event.project() + "' was deprecated.");
                reload();
              });
    }

    public void handleAppChange(IApplication app, Object what)
    {
      if (!isMyApp(app))
      {
        LOGGER.debug("Ignore changes from other app "+app.getName());
        return;
      }
      var state = releasedPmvState(app);
      // With snapshot {7=a1}, redeploying pmv 7 with hash b2 gives {7=b2} and reloads.
      // Deactivating it gives {} and also reloads. An event that leaves {7=a1} unchanged is
      // ignored.
      if (Objects.deepEquals(state, deployedPmvs))
      {
        LOGGER.debug("Ignore status change with same resources from "+what);
        return;
      }
      LOGGER.debug("Flush JAX-RS application configuration because " + what + " has changed");
      deployedPmvs = state;
      reload();
    }

    private boolean isMyApp(IApplication app)
    {
      // Matches by name only, against the application name that the container's configuration
      // reports.
      return Objects.equals(app.getName(), getAppName());
    }

    public void reload()
    {
      if (container == null)
      {
        return;
      }
      LOGGER.debug("Reload JAX-RS application");

      // The reload runs with the web app's class loader as the thread context loader.
      var webAppClassLoader = container.getConfiguration().getClassLoader();
      new ThreadContextClassLoaderContext(webAppClassLoader).runInContext(() ->
      reloadAppResilient());
    }

    private String getAppName()
    {
      return container.getApplicationHandler().getConfiguration().getApplicationName();
    }

    /**
     * Synchronized, so events from the event bus and from the app listener never reload this
     * container at the same time.
     */
    private synchronized void reloadAppResilient()
    {
      try
      {
        reloadApp();
        LOGGER.debug("JAX-RS application loaded successfully");
      }
      catch (Exception ex)
      {
        LOGGER.error("JAX-RS application reload failed", ex);

        // listen for new class loader changes so that the
        // lost container can be recovered on the next change
        IEventBus.getInstance().subscribe(this);
        LOGGER.debug("listening for new classes for recovery");
      }
    }

    /**
     * Reload the servlet container.
     *
     * If a previous reload failed, the container is considered lost
     * and is re-initialized instead.
     */
    private void reloadApp() throws ServletException
    {
      // lost is set before reload and cleared after, so it stays true only when container.reload
      // threw; the next call then takes this branch.
      if (lost)
      {
        LOGGER.error("JAX-RS application recover attemp");
        // A container that is not a ServletContainer fails this cast, and reloadAppResilient logs
        // the failure.
        var jersey = (ServletContainer) container;
        jersey.init(); // re-init the fully crashed container
        lost = false;
        LOGGER.info("JAX-RS application back and serving");
      }
      else
      {
        // usual update behavior; stays lost if the reload fails
        lost = true;
        container.reload(null);
        lost = false;
      }

    }
  }
}
