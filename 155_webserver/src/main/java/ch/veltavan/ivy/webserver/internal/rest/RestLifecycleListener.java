/*
 * Reloads a Jersey container when its Ivy application changes in a way that affects the served
 * resources. On startup it snapshots the project hash of each released, active process model
 * version, then listens to application configuration events and class-loader deprecation events;
 * on shutdown it unregisters both. A configuration change triggers a reload only if the snapshot
 * differs, while a deprecated class loader from the same application always reloads. A failed
 * reload re-subscribes to the event bus and leaves the container marked lost, so the next attempt
 * re-initializes the servlet container instead of reloading it.
 */
package ch.veltavan.ivy.webserver.internal.rest;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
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

@Provider
@SuppressWarnings("restriction")
public class RestLifecycleListener implements ContainerLifecycleListener
{
  private static final Logger LOGGER = Logger.getLogger(RestLifecycleListener.class);

  @Inject
  private IEventBus eventBus;

  @Inject
  private IApplicationConfigurationManager appsManager;

  private ReloadListener listener;

  private AppChangeListener appListener;

  @Override
  public void onStartup(Container startingContainer)
  {
    LOGGER.debug("Starting JAX-RS container " + startingContainer);
    // The ReloadListener must exist before appListener is registered, because AppChangeListener
    // forwards into it.
    listener = new ReloadListener(startingContainer);
    eventBus.subscribe(listener);
    appListener = new AppChangeListener();
    appsManager.addApplicationConfigurationListener(appListener);
  }

  @Override
  public void onReload(Container reloadContainer)
  {
    //nothing to do
  }

  @Override
  public void onShutdown(Container shutdownContainer)
  {
    LOGGER.debug("Stopping JAX-RS container " + shutdownContainer);
    appsManager.removeApplicationConfigurationListener(appListener);
    eventBus.unsubscribe(listener);
  }

  private class AppChangeListener implements IApplicationConfigurationListener
  {
    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      // Each event kind is resolved to its owning application; the changed object itself is passed
      // along only for log messages.
      if (event.getObjectKind() == IProcessModelVersion.class)
      {
        IProcessModelVersion pmv = appsManager.getProcessModelVersion(event.getObjectKey());
        listener.handleAppChange(pmv.getApplication(), pmv);
      }
      else if (event.getObjectKind() == IProcessModel.class)
      {
        IProcessModel pm = appsManager.getProcessModel(event.getObjectKey());
        listener.handleAppChange(pm.getApplication(), pm);
      }
      else if (event.getObjectKind() == IApplication.class)
      {
        // Application keys are cast to Long; an unknown id is silently ignored.
        IApplicationRepository.instance().findById(((Long) event.getObjectKey())).ifPresent(
                app -> listener.handleAppChange(app, app));
      }
    }
  }

  private static class ReloadListener
  {
    private final Container container;
    private boolean lost = false;
    private Map<Long, String> deployedPmvs;

    private ReloadListener(Container container)
    {
      this.container = container;
      // Requires an application with the container's name; get() throws otherwise.
      IApplication app = IApplicationRepository.instance().findByName(getAppName()).get();
      this.deployedPmvs = releasedPmvState(app);
    }

    private static Map<Long, String> releasedPmvState(IApplication app)
    {
      // Maps version id to project hash, keeping only released versions that are internal,
      // inherited-ACTIVE and have a hash, so an inactive or hashless version is left out and
      // activating it later changes the map.
      Map<Long, String> pmvState = app.getProcessModels()
              .stream()
              .map(IProcessModel::getReleasedProcessModelVersion)
              .filter(IProcessModelVersionInternal.class::isInstance)
              .map(IProcessModelVersionInternal.class::cast)
              .filter(pmv -> pmv.getInheritedActivityState().equals(ActivityState.ACTIVE))
              .filter(pmv -> pmv.getProjectHash() != null)
              .collect(Collectors.toMap(IProcessModelVersion::getId, IProcessModelVersionInternal::getProjectHash));
      return pmvState;
    }

    @Handler
    public void handleDeprectatedClassLoader(ClassLoaderDeprecationEvent event)
    {
      // A null version from of yields no action; unlike handleAppChange, no snapshot comparison
      // happens here.
      Optional.ofNullable(IProcessModelVersion.of(event.project())).map(IProcessModelVersion::getApplication)
              .filter(this::isMyApp)
              .ifPresent(app -> {
                LOGGER.debug("Flush JAX-RS application configuration because the classloader '"
                        + event.deprecatedClassLoader() + "' was deprecated.");
                reload();
              });
    }

    public void handleAppChange(IApplication app, Object what)
    {
      if (!isMyApp(app))
      {
        LOGGER.debug("Ignore changes from other app " + app.getName());
        return;
      }
      var state = releasedPmvState(app);
      // Example: snapshot {7=h1} against new state {7=h2}, or against {} after version 7 is
      // deactivated, differs and reloads; identical ids and hashes are ignored.
      if (Objects.deepEquals(state, deployedPmvs))
      {
        LOGGER.debug("Ignore status change with same resources from " + what);
        return;
      }
      LOGGER.debug("Flush JAX-RS application configuration because " + what + " has changed");
      // The snapshot is updated before reloading, so a failed reload is not retried by the same
      // unchanged state.
      this.deployedPmvs = state;
      reload();
    }

    private boolean isMyApp(IApplication app)
    {
      return Objects.equals(app.getName(), getAppName());
    }

    public void reload()
    {
      if (container == null)
      {
        return;
      }
      LOGGER.debug("Reload JAX-RS application");
      ClassLoader webAppClassLoader = container.getConfiguration().getClassLoader();
      // Runs the reload with the web app's class loader as the thread context loader, so code that
      // looks that loader up during the reload sees the web app's one.
      new ThreadContextClassLoaderContext(webAppClassLoader).runInContext(() -> reloadAppResilient());
    }

    private String getAppName()
    {
      return container.getApplicationHandler().getConfiguration().getApplicationName();
    }

    /**
     * Synchronized so that triggers from both listeners reload one at a time.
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
        // Registers this listener with the bus so that a later deprecated class loader of this app
        // retries the reload.
        IEventBus.getInstance().subscribe(this);
        LOGGER.debug("listening for new classes for recovery");
      }
    }

    private void reloadApp() throws ServletException
    {
      // lost is true only when an earlier container.reload threw before resetting it; the
      // container is then re-initialized through ServletContainer.init, which relies on the cast
      // to ServletContainer.
      if (lost)
      {
        LOGGER.error("JAX-RS application recover attemp");
        var jersey = (ServletContainer) container;
        jersey.init();
        lost = false;
        LOGGER.info("JAX-RS application back and serving");
      }
      else
      {
        // Set before the reload so that an exception leaves it true for the next attempt.
        lost = true;
        container.reload(null);
        lost = false;
      }
    }
  }
}
