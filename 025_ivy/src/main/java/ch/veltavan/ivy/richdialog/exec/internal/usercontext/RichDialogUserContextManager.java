/*
 * Keeps one rich dialog user context manager per application, plus a registry of component state
 * persistence strategies keyed by component class. Per-application managers are created and
 * started lazily on first request, and stopped when their application is deleted or when this
 * manager stops. doStart loads the strategies from extensions, registers the IApplication adapter
 * factory and then subscribes to application configuration events; doStop undoes these steps and
 * stops every per-application manager. Both registries are synchronized maps. Iteration and
 * check-then-put sequences also lock on the map object itself, which is that map's own mutex.
 */
package ch.veltavan.ivy.richdialog.exec.internal.usercontext;

import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.exec.uistate.IComponentStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.usercontext.IApplicationRichDialogUserContextManager;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextManager;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.solvozo.base.application.ULCComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
@StartAfter(IApplicationConfigurationManager.class)
public class RichDialogUserContextManager extends AbstractManager implements IRichDialogUserContextManager
{
  /**
   * Only stores the dependencies and creates the maps and the listener; the listener receives no
   * events until doStart registers it.
   */
  @Inject
  public RichDialogUserContextManager(IApplicationConfigurationManager applicationConfigurationManager,
          IIvyExtensionPointManager extensionPointManager)
  {
    assert applicationConfigurationManager != null : "Parameter applicationConfigurationManager must not be null";
    assert extensionPointManager != null : "Parameter extensionPointManager must not be null";
    fApplicationConfigurationManager = applicationConfigurationManager;
    fExtensionPointManager = extensionPointManager;
    fApplicationManagers = Collections.synchronizedMap(new HashMap<IApplication, IApplicationRichDialogUserContextManager>());
    fClassPropertyProviders = Collections.synchronizedMap(new HashMap<Class<?>, Set<IComponentStatePersistenceStrategy>>());
    fApplicationConfigurationListener = new ApplicationConfigurationListener();
  }

  @Override
  public String getName()
  {
    return "User Rich Dialog Context Manager";
  }

  /**
   * Reacts only to DELETED events for IApplication objects; every other object kind or event kind
   * is ignored.
   */
  private class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {
    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent applicationConfigurationEvent)
    {
      if (applicationConfigurationEvent.getObjectKind() == IApplication.class)
      {
        switch (applicationConfigurationEvent.getKind())
        {
          case DELETED:
            // The event key is cast to Long and compared with Long.valueOf of each managed
            // application's id, so a key of another type fails here with a ClassCastException.
            Long removedAppKey = (Long) applicationConfigurationEvent.getObjectKey();
            // remove application
            synchronized (fApplicationManagers)
            {
              for (IApplicationRichDialogUserContextManager applicationManager : fApplicationManagers.values())
              {
                IApplication application = applicationManager.getApplication();
                if (Long.valueOf(application.getId()).equals(removedAppKey))
                {
                  unregisterAndStopApplicationManager(application);
                  // The break is required because unregisterAndStopApplicationManager removes the
                  // entry from the map being iterated, and continuing the HashMap iteration after
                  // that removal would fail.
                  break;
                }
              }
            }
            break;
        }
      }
    }
  }

  @Override
  public Set<IComponentStatePersistenceStrategy> getUiStateComponentStrategies(Class<? extends ULCComponent> componentClass)
  {
    Set<IComponentStatePersistenceStrategy> returnSet = new HashSet<IComponentStatePersistenceStrategy>();
    synchronized (fClassPropertyProviders)
    {
      // A strategy applies to its registered class and to every subclass or implementor of it,
      // e.g. strategies registered for a superclass and for the exact class are both returned for
      // the subclass.
      for (Class<?> providerClass : fClassPropertyProviders.keySet())
      {
        if (providerClass.isAssignableFrom(componentClass))
        {
          returnSet.addAll(fClassPropertyProviders.get(providerClass));
        }
      }
    }
    // Returns a read-only copy, so later provider changes don't affect it; with no match the set
    // is empty, never null.
    return Collections.unmodifiableSet(returnSet);
  }

  /**
   * Returns null when no configured application has the same id, when reading the applications
   * throws PersistencyException, or when starting the new manager fails.
   */
  @Override
  public synchronized IApplicationRichDialogUserContextManager getRichDialogUserContextManagerForApplication(
          IApplication application)
  {
    // fast synchronization
    IApplicationRichDialogUserContextManager applicationManager = fApplicationManagers.get(application);
    if (applicationManager != null)
    {
      return applicationManager;
    }

    // slow synchronization
    synchronized (fApplicationManagers)
    {
      // check for exists
      applicationManager = fApplicationManagers.get(application);
      // Re-checked under the map lock because another thread may have registered the manager
      // between the first lookup and acquiring the lock.
      if (applicationManager != null)
      {
        return applicationManager;
      }

      // create new application manager
      try
      {
        for (IApplication app : fApplicationConfigurationManager.getApplications())
        {
          if (application.getId() == app.getId())
          {
            // Registers the instance taken from the configuration manager, matched by id, rather
            // than the passed object.
            return registerAndStartApplicationManager(app);
          }
        }
      }
      catch (PersistencyException e)
      {
        LOGGER.error("Can't create rich dialog context manager for application " + application);
      }
    }
    return null;
  }

  @Override
  public void addUiStateComponentProvider(IComponentStatePersistenceStrategy provider)
  {
    synchronized (fClassPropertyProviders)
    {
      Set<IComponentStatePersistenceStrategy> oldProviders = fClassPropertyProviders.get(provider.getComponentClass());
      // Copy-on-write: a new set replaces the old one, so sets already in the map are never
      // changed in place; adding an equal provider again leaves the contents unchanged.
      Set<IComponentStatePersistenceStrategy> newProviders = Collections.synchronizedSet(new HashSet<IComponentStatePersistenceStrategy>());
      if (oldProviders != null)
      {
        newProviders.addAll(oldProviders);
      }
      newProviders.add(provider);
      fClassPropertyProviders.put(provider.getComponentClass(), newProviders);
    }
  }

  @Override
  public void removeUiStateComponentProvider(IComponentStatePersistenceStrategy provider)
  {
    synchronized (fClassPropertyProviders)
    {
      Set<IComponentStatePersistenceStrategy> oldProviders = fClassPropertyProviders.get(provider.getComponentClass());
      Set<IComponentStatePersistenceStrategy> newProviders = Collections.synchronizedSet(new HashSet<IComponentStatePersistenceStrategy>());
      if (oldProviders != null)
      {
        newProviders.addAll(oldProviders);
      }
      // Removing a provider whose class had no entry still stores an empty set for that class,
      // which contributes nothing to lookups.
      newProviders.remove(provider);
      fClassPropertyProviders.put(provider.getComponentClass(), newProviders);
    }
  }

  @Override
  public void doStart(SubMonitor monitor) throws Exception
  {
    try
    {
      // Two work units, one for loading the extensions and one for the adapters; the listener is
      // registered last, after the strategies and adapters are in place.
      monitor.beginTask("Starting rich dialog manager", 2);
      initExtensionPointManager();
      monitor.worked(1);

      registerAdapters();
      monitor.worked(1);

      fApplicationConfigurationManager.addApplicationConfigurationListener(fApplicationConfigurationListener);
    }
    finally
    {
      monitor.done();
    }
  }

  private void initExtensionPointManager()
  {
    LOGGER.debug("start(): Lookup for extensions of extension point for component state persistence strategy");
    // Any exception during lookup or registration is logged and swallowed, so start continues with
    // whatever providers were added before the failure.
    try
    {
      for (IComponentStatePersistenceStrategy provider : fExtensionPointManager.getExtensions(IComponentStatePersistenceStrategy.class))
      {
        LOGGER.debug("start(): Added component state persistence strategy '" + provider.getClass().getName());
        addUiStateComponentProvider(provider);
      }
    }
    catch (Exception e)
    {
      LOGGER.error("Error while fetching extension for UI-state handler. Maybe the defined ui-state handler in the " +
                   "ivy.extension file does not exist.", e);
    }
  }

  @Override
  public void doStop(SubMonitor monitor) throws Exception
  {
    try
    {
      monitor.beginTask("Stop rich dialog manager", 2);
      unregisterAdapters();
      monitor.worked(1);
      // The listener is removed before the managers are stopped, so no further delete events
      // arrive for this manager.
      fApplicationConfigurationManager.removeApplicationConfigurationListener(fApplicationConfigurationListener);
      synchronized (fApplicationManagers)
      {
        for (IApplicationRichDialogUserContextManager applicationManager : fApplicationManagers.values())
        {
          LOGGER.debug("stop(): stop rich dialog context manager for application '" + applicationManager);
          // An exception from a manager's stop propagates out of doStop, skipping the clears
          // below; monitor.done still runs in the finally block.
          applicationManager.stop(monitor);
        }
        fApplicationManagers.clear();
      }
      synchronized (fClassPropertyProviders)
      {
        fClassPropertyProviders.clear();
      }
    }
    finally
    {
      monitor.done();
    }
  }

  private void registerAdapters()
  {
    // The same factory instance is passed to unregisterAdapters in doStop so that exactly this
    // registration is removed.
    IvyAdapterManager.getAdapterManager().registerAdapters(applicationAdapterFactory, IApplication.class);
  }

  private void unregisterAdapters()
  {
    IvyAdapterManager.getAdapterManager().unregisterAdapters(applicationAdapterFactory, IApplication.class);
  }

  /**
   * Also called with the map lock already held by the lookup method; Java monitors are reentrant,
   * so the inner lock does not block that thread.
   */
  private IApplicationRichDialogUserContextManager registerAndStartApplicationManager(IApplication application)
  {
    synchronized (fApplicationManagers)
    {
      IApplicationRichDialogUserContextManager applicationManager = null;
      try
      {
        LOGGER.debug("start(): Create rich dialog context manager for application " + application);
        // The manager is put into the map before start(null). If start throws, the error is
        // logged, null is returned and the entry is removed from the map again.
        applicationManager = new ApplicationRichDialogUserContextManager(this, application);
        fApplicationManagers.put(application, applicationManager);
        applicationManager.start(null);
        return applicationManager;
      }
      catch (Exception ex)
      {
        LOGGER.error("Error while start rich dialog user context manager for application " + applicationManager, ex);
        fApplicationManagers.remove(application);
      }
      return null;
    }
  }

  public void unregisterAndStopApplicationManager(IApplication application)
  {
    synchronized (fApplicationManagers)
    {
      IApplicationRichDialogUserContextManager applicationManager = null;
      try
      {
        // For an application without a manager, get returns null; the NullPointerException from
        // stop is then caught and logged like any stop failure.
        applicationManager = fApplicationManagers.get(application);
        fApplicationManagers.remove(application);
        applicationManager.stop(null);
      }
      catch (Exception ex)
      {
        LOGGER.error("Error while stopping rich dialog context manager for application " + applicationManager, ex);
      }
    }
  }

  @Override
  public String toString()
  {
    return "System Rich Dialog Sontext Manager";
  }

  /** The Ivy system log. */
  public static final Logger LOGGER = Logger.getClassLogger(RichDialogUserContextManager.class);

  /** Adapter factory from rich dialog user context manager. */
  private ApplicationAdapterFactory applicationAdapterFactory = new ApplicationAdapterFactory(this);

  /**
   * Supplies the application list for lazy creation and the listener registration.
   */
  private final IApplicationConfigurationManager fApplicationConfigurationManager;

  /**
   * Keyed by IApplication; entries are added only after a successful start and removed on delete,
   * on start failure or on stop.
   */
  private Map<IApplication, IApplicationRichDialogUserContextManager> fApplicationManagers;

  private ApplicationConfigurationListener fApplicationConfigurationListener;

  /**
   * Maps a component class to its strategy set; sets are replaced, never mutated, by the add and
   * remove methods.
   */
  private Map<Class<?>, Set<IComponentStatePersistenceStrategy>> fClassPropertyProviders;

  /**
   * Used only during doStart to fetch strategy extensions.
   */
  private IIvyExtensionPointManager fExtensionPointManager;
}
