/*
 * Keeps one data cache per application and one per session in two concurrent maps, creating each
 * on first request and removing it when its application is deleted, its session is destroyed or
 * its security context is invalidated. doStart registers an application configuration listener, a
 * session extension and a cluster message receiver and starts the periodic invalidater; doStop
 * invalidates every cache and then undoes these steps, relying on the objects doStart created.
 * Invalidations of application caches can be sent to other cluster nodes, and messages from those
 * nodes come back in through invalidateBecauseItWasInvalidatedOnAnotherClusterNode, which looks
 * only at application caches.
 */
package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.Strings;

/**
 * Manager to handle the data caches. It has the responsibility to create, initialize and delete data caches.
 */
@Singleton
public class DataCacheManager extends AbstractManager implements IDataCacheManager, IDataCacheClusterInvalidator
{
  /**
   * Joins the security context id and the session identifier in session cache keys;
   * invalidateOnAllOtherClusterNodes uses its presence to recognize a session cache and keep it
   * local.
   */
  private static final String SECURITY_CONTEXT_SEPARATOR = "-";

  /**
   * Keyed by the application id as a decimal string, for example "42".
   */
  private final ConcurrentHashMap<String, IDataCache> applicationCaches = new ConcurrentHashMap<>();
  /**
   * Keyed by security context id and session identifier, for example "3-17".
   */
  private final ConcurrentHashMap<String, IDataCache> sessionCaches = new ConcurrentHashMap<>();

  private final IApplicationConfigurationManager applicationConfigurationManager;
  private final ISecurityManager securityManager;
  private final IJobManager jobManager;
  private final IClusterManager clusterManager;
  private final DiInjector injector;

  /**
   * These three are set in doStart and read in doStop; the invalidater is set back to null after
   * it is stopped.
   */
  DataCacheInvalidater invalidationJob;
  ApplicationConfigurationListener applicationListener;
  SessionChangeListener sessionListener;

  @Inject
  public DataCacheManager(IApplicationConfigurationManager applicationConfigurationManager,
          ISecurityManager securityManager, IJobManager jobManager, IClusterManager clusterManager,
          DiInjector injector)
  {
    super();
    this.applicationConfigurationManager = applicationConfigurationManager;
    this.securityManager = securityManager;
    this.jobManager = jobManager;
    this.clusterManager = clusterManager;
    this.injector = injector;
  }

  @Override
  public String getName()
  {
    return "Data Cache Manager";
  }

  @Override
  protected void doStart()
  {
    applicationListener = new ApplicationConfigurationListener();
    this.applicationConfigurationManager.addApplicationConfigurationListener(applicationListener);

    sessionListener = new SessionChangeListener();
    securityManager.addSessionExtension(sessionListener);

    clusterManager.getClusterChannel().registerMessageReceiver(
            InvalidateDataCacheClusterMessage.class,
            new InvalidateDataCacheClusterMessageReceiver(this));

    invalidationJob = new DataCacheInvalidater(this);
    invalidationJob.start();
  }

  @Override
  protected void doStop()
  {
    invalidateAll();
    clusterManager.getClusterChannel().unregisterMessageReceiver(InvalidateDataCacheClusterMessage.class);
    applicationConfigurationManager.removeApplicationConfigurationListener(applicationListener);
    securityManager.removeSessionExtension(sessionListener);
    invalidationJob.stop();
    invalidationJob = null;
  }

  @Override
  public IDataCache getDataCache(IApplication application)
  {
    API.checkParameterNotNull(application, "application");
    // All callers for the same application id get the same cache instance.
    return getDataCache(String.valueOf(application.getId()), applicationCaches);
  }

  @Override
  public IDataCache getDataCache(ISession session)
  {
    API.checkParameterNotNull(session, "session");
    return getDataCache(getCacheKey(session), sessionCaches);
  }

  /**
   * Two threads can both miss and each build and init a DataCache for the same id, but putIfAbsent
   * stores only the first one and both threads return that stored instance; the other new cache is
   * never stored.
   */
  private IDataCache getDataCache(String id, ConcurrentHashMap<String, IDataCache> caches)
  {

    IDataCache cache = caches.get(id);
    if (cache == null)
    {
      DataCache newCache = injector.getInstance(DataCache.class);
      newCache.init(id);
      cache = caches.putIfAbsent(id, newCache);
      if (cache == null)
      {
        cache = newCache;
      }
    }
    return cache;
  }

  private static String getCacheKey(ISession session)
  {
    // A security context id of 3 and a session identifier of 17 give the key "3-17".
    long securityContextId = session.getSecurityContext().getId();
    int sessionId = session.getIdentifier();
    return securityContextId + SECURITY_CONTEXT_SEPARATOR + sessionId;
  }

  @Override
  public List<IDataCache> getDataCaches()
  {
    // Builds a new list from both maps, application caches first, so callers may iterate it while
    // the maps change.
    List<IDataCache> caches = new ArrayList<>(applicationCaches.values());
    caches.addAll(sessionCaches.values());
    return caches;
  }

  @Override
  public void invalidateAll()
  {
    // Each cache is invalidated before both maps are cleared, so the next getDataCache call for
    // any key builds a fresh cache.
    List<IDataCache> listCaches = getDataCaches();
    for (IDataCache cache : listCaches)
    {
      cache.invalidate();
    }
    applicationCaches.clear();
    sessionCaches.clear();
  }

  @Override
  public void invalidate(ISecurityContext securityContext)
  {
    // Removes and invalidates the caches of every session of the context, then those of every
    // application in its repository.
    securityContext.sessions().all().forEach(this::deleteCachesForSession);
    IApplicationRepository.of(securityContext).all().forEach(app -> deleteCachesForApplication(app.getId()));
  }

  void invalidateBecauseItWasInvalidatedOnAnotherClusterNode(String identifier, String groupIdentifier,
          String entryIdentifier)
  {
    // A null group identifier means the whole cache was invalidated on the other node, so it is
    // removed from the map; otherwise it stays in the map and invalidateInternal gets the group
    // and entry identifiers. The cast holds because getDataCache stores only DataCache instances.
    IDataCache dataCache = getOrRemoveDataCache(identifier, groupIdentifier, applicationCaches);

    if (dataCache != null)
    {
      ((DataCache) dataCache).invalidateInternal(groupIdentifier, entryIdentifier);
    }
  }

  private static IDataCache getOrRemoveDataCache(String identifier, String groupIdentifier,
          ConcurrentHashMap<String, IDataCache> caches)
  {
    if (groupIdentifier == null)
    {
      return caches.remove(identifier);
    }
    else
    {
      return caches.get(identifier);
    }
  }

  @Override
  public void invalidateOnAllOtherClusterNodes(String dataCacheIdentifier, String groupIdentifier,
          String entryIdentifier)
  {
    // session caches are local to this node and are not propagated
    if (Strings.CS.contains(dataCacheIdentifier, SECURITY_CONTEXT_SEPARATOR))
    {
      return;
    }
    if (clusterManager != null)
    {
      // The message carries the three identifiers unchanged to the other nodes, where
      // InvalidateDataCacheClusterMessageReceiver hands them back to this manager.
      clusterManager.getClusterChannel().sendMessage(new InvalidateDataCacheClusterMessage(
              dataCacheIdentifier, groupIdentifier, entryIdentifier));
    }
  }

  /**
   * Both checks run independently: a deleted application drops only its own cache, while any event
   * about a process model version invalidates every application and session cache.
   */
  final class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {
    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      if (this.wasApplicationDeleted(event))
      {
        // For application events the object key is taken to be a Long, which is unboxed into the
        // long parameter.
        deleteCachesForApplication((Long) event.objectKey());
      }
      if (this.wasProjectDeployed(event))
      {
        invalidateAll();
      }
    }

    private boolean wasProjectDeployed(ApplicationConfigurationEvent event)
    {
      if (event.objectKind() == IProcessModelVersion.class)
      {
        return true;
      }
      return false;
    }

    private boolean wasApplicationDeleted(ApplicationConfigurationEvent event)
    {
      if (event.objectKind() == IApplication.class && event.kind() == ModificationKind.DELETED)
      {
        return true;
      }
      return false;
    }
  }

  void deleteCachesForApplication(long applicationId)
  {
    String applicationIdAsString = String.valueOf(applicationId);
    // Converting the already converted string again leaves it unchanged, so id 42 looks up "42"; a
    // missing cache gives null, which invalidateCache ignores.
    invalidateCache(applicationCaches.remove(String.valueOf(applicationIdAsString)));
  }

  /**
   * Registered as a session extension so that destroying a session removes and invalidates that
   * session's cache.
   */
  final class SessionChangeListener implements ISessionExtension
  {
    @Override
    public void destroySession(ISession session, IPersistentTransaction tx)
    {
      deleteCachesForSession(session);
    }
  }

  void deleteCachesForSession(ISession session)
  {
    // This matches only the key of this session in its own security context, for example "3-17".
    invalidateCache(sessionCaches.remove(getCacheKey(session)));
  }

  /**
   * Null means no cache existed for the key; the cast holds because the maps hold only DataCache
   * instances built in getDataCache.
   */
  private static void invalidateCache(IDataCache dataCache)
  {
    if (dataCache != null)
    {
      ((DataCache) dataCache).invalidateInternal();
    }
  }

  /**
   * Gives package-level code access to the injected job manager.
   */
  IJobManager getJobManager()
  {
    return jobManager;
  }
}
