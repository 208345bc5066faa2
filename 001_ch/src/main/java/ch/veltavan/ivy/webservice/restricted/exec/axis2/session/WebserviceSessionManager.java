package ch.veltavan.ivy.webservice.restricted.exec.axis2.session;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webservice.common.IWebserviceSessionManager;
import ch.veltavan.ivy.webservice.internal.exec.axis2.session.CleanUpJobs;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import org.apache.axis2.client.ServiceClient;

/**
 * Holds the Axis2 service clients that carry a SOAP session, per application, ivy session and
 * port type. A client not used for {@link #EXPIRY} is dropped by {@link #removeExpiredCacheEntries()},
 * which the {@link CleanUpJobs} job runs while this manager is started.
 */
@Singleton
public class WebserviceSessionManager implements IWebserviceSessionManager<ServiceClient>
{
  static final Duration EXPIRY = Duration.ofMinutes(10);

  private final Map<Key, Entry> clients = new ConcurrentHashMap<>();
  private CleanUpJobs cleanUpJob;

  /** A null session stands for the whole application. */
  private record Key(long applicationId, Integer sessionId, String portType)
  {
  }

  private record Entry(ServiceClient client, long lastAccess)
  {
  }

  @Override
  public ServiceClient getAxisClientFor(String portType, IApplication application, ISession session)
  {
    Key key = key(portType, application, session);
    Entry entry = clients.computeIfPresent(key, (k, e) -> new Entry(e.client(), System.currentTimeMillis()));
    return entry == null ? null : entry.client();
  }

  /**
   * A null client removes the stored one.
   */
  @Override
  public void setAxisClientFor(String portType, ServiceClient axisClient, IApplication application,
          ISession session)
  {
    Key key = key(portType, application, session);
    if (axisClient == null)
    {
      clients.remove(key);
      return;
    }
    clients.put(key, new Entry(axisClient, System.currentTimeMillis()));
  }

  private static Key key(String portType, IApplication application, ISession session)
  {
    Objects.requireNonNull(application, "application");
    return new Key(application.getId(), session == null ? null : session.getIdentifier(), portType);
  }

  public void removeExpiredCacheEntries()
  {
    long expiredBefore = System.currentTimeMillis() - EXPIRY.toMillis();
    clients.values().removeIf(entry -> entry.lastAccess() < expiredBefore);
  }

  @Override
  public void reset()
  {
    clients.clear();
  }

  @Override
  public void start()
  {
    cleanUpJob = new CleanUpJobs(this);
    cleanUpJob.schedule().withDelay(EXPIRY).between().starts();
  }

  @Override
  public void stop()
  {
    if (cleanUpJob != null)
    {
      cleanUpJob.cancel();
      cleanUpJob = null;
    }
    reset();
  }

  @Override
  public String getName()
  {
    return "Web Service Session Manager (Axis2)";
  }
}
