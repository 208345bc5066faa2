/*
 * Keeps the in-memory table of live sessions, keyed by integer id, where id 0 is the system user
 * session registered by start. Creating and destroying a session runs inside a persistent
 * transaction. Session extensions are told first, and the map change is registered as a
 * transaction command, so it is applied on execute and undone on rollback. The public reads and
 * changes wrap their work in Secure, which pairs with the PermissionCheck annotations.
 * Cluster-wide session views are cached as a snapshot that is rebuilt at most once per age window.
 */
package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.persistence.ITransactionExecutableWithoutResult;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.security.ClusterSessionsSnapshot;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.session.cluster.ClusterSessions;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.log.Logger;

import javax.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SessionRepository implements ISessionRepositoryInternal
{
  private static final Logger LOGGER = Logger.getLogger(SessionRepository.class);

  /**
   * Concurrent map because transaction commands add and remove entries while other threads read
   * through all, find and count.
   */
  private final Map<Integer, ISession> sessions = new ConcurrentHashMap<>();
  private final SecurityContext securityContext;
  private final SecurityManager securityManager;
  /**
   * Read without a lock in clusterSnapshot and written under the lock in reloadSnapshot. While it
   * is still 0, the age is the whole epoch time, so the first call reloads for any realistic
   * maxAge.
   */
  private volatile long lastLoad;
  /**
   * Stays null until the first reload.
   */
  private volatile ClusterSessionsSnapshot cachedSnapshot;
  private final SessionEventLogger sessionEventLogger;

  public SessionRepository(SecurityManager securityManager, SecurityContext securityContext)
  {
    this.securityManager = securityManager;
    this.securityContext = securityContext;
    // Taken from the global injector, so the injector must be set up before a repository is
    // constructed.
    this.sessionEventLogger = DiCore.getGlobalInjector().getInstance(SessionEventLogger.class);
  }

  @Override
  @PermissionCheck("SESSION OWNS SessionReadAll PERMISSION OR OWNS SessionReadAll@SYSTEM PERMISSION")
  public List<ISession> all()
  {
    // Copies the values into a fresh list, so callers iterate a snapshot that is not affected by
    // later puts and removes.
    return new Secure(securityContext) {}.exec(() -> new ArrayList<>(sessions.values()));
  }

  @Override
  @PermissionCheck("SESSION OWNS SessionReadAll PERMISSION OR OWNS SessionReadAll@SYSTEM PERMISSION")
  public List<ISession> ofUser(IUser user)
  {
    // Goes through all(), so it needs the same read permission; sessions without a user are
    // dropped before equals is called on them.
    return all().stream()
        .filter(session -> session.getSessionUser() != null)
        .filter(session -> session.getSessionUser().equals(user))
        .collect(Collectors.toList());
  }

  @Override
  public long count()
  {
    // Has no permission check and counts the system user session too.
    return sessions.size();
  }

  @Override
  @PermissionCheck("SESSION OWNS SessionReadAll PERMISSION OR OWNS SessionReadAll@SYSTEM PERMISSION")
  public ISession find(int sessionIdentifier)
  {
    return new Secure(securityContext) {}.exec(() -> sessions.get(sessionIdentifier));
  }

  @Override
  @PermissionCheck("SESSION OWNS SessionReadAll PERMISSION OR OWNS SessionReadAll@SYSTEM PERMISSION")
  public ISession systemUser()
  {
    return new Secure(securityContext) {}.exec(this::systemUserInternal);
  }

  /**
   * Public and unsecured; returns null until start has put session 0.
   */
  public ISession systemUserInternal()
  {
    return sessions.get(0);
  }

  @Override
  public ISession current()
  {
    return securityManager.getCurrentSession();
  }

  @Override
  @PermissionCheck("SESSION OWNS SessionDestroy PERMISSION OR OWNS SessionDestroy@SYSTEM PERMISSION")
  public void destroy(int sessionIdentifier, String destroyReason)
  {
    // Permission wrapper outside, transaction inside, so the check runs before any transactional
    // work.
    new Secure(securityContext) {}.exec(() ->
    {
      executeWithoutResult(tx ->
      {
        destroy(tx, sessionIdentifier, destroyReason);
      });
    });
  }

  private void destroy(IPersistentTransaction tx, int sessionId, String destroyReason)
  {
    // the system user session is never destroyed
    if (sessionId == 0)
    {
      return;
    }
    // Example: "admin" gives " by admin"; null or "" gives "".
    var reason = StringUtils.isNotEmpty(destroyReason) ? " by " +  destroyReason : "";
    var session = find(sessionId);
    if (session == null)
    {
      sessionEventLogger.log(sessionId, () -> "Session not found to destoy" + reason);
      return;
    }
    // Extensions run in the same transaction before the map change, so their work rolls back
    // together with it.
    for (var extension : securityManager.getSessionExtensions())
    {
      extension.destroySession(session, tx);
    }

    // The removal is deferred to the command's execute; postRollback puts back the session object
    // that find returned earlier.
    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void execute()
      {
        sessionEventLogger.log(sessionId, () -> "Destroy session"+reason);
        // Can be null if the session left the map between find and this command; then there is
        // nothing to invalidate.
        var s = (ISessionInternal) sessions.remove(sessionId);
        if (s == null)
        {
          return;
        }

        // Each HTTP session is detached and invalidated under its own monitor. A failure is only
        // logged, so the remaining HTTP sessions are still processed.
        for (var httpSession : s.getHttpSessions())
        {
          synchronized (httpSession)
          {
            try
            {
              s.removeHttpSession(httpSession);
              httpSession.invalidate();
            }
            catch (Exception ex)
            {
              LOGGER.error("could not invalidate http session", ex);
            }
          }
        }
      }

      @Override
      public void postRollback()
      {
        sessionEventLogger.log(sessionId, () ->"Rollback destroy of session");
        sessions.put(sessionId, session);
      }
    });
  }

  @Override
  public ISessionInternal create()
  {
    return create("API");
  }

  @Override
  public ISessionInternal create(String creationReason)
  {
    // The id comes from the security manager, so callers never choose it on this path.
    return create(securityManager.getNextSessionIdentifier(), creationReason);
  }

  @Override
  public ISessionInternal createTemporary(String creationReason)
  {
    // Has no Secure wrapper or permission check, and marks the session as temporary.
    return execute(tx -> create(tx, securityManager.getNextSessionIdentifier(), creationReason, true));
  }

  @Override
  public ISessionInternal create(int sessionIdentifier)
  {
    return create(sessionIdentifier, "API");
  }

  @PermissionCheck("SESSION OWNS SessionCreate PERMISSION OR OWNS SessionCreate@SYSTEM PERMISSION")
  private ISessionInternal create(int sessionId, String creationReason)
  {
    return new Secure(securityContext) {}.exec(() ->
    {
      return execute(tx -> create(tx, sessionId, creationReason, false));
    });
  }

  /**
   * The session is returned as soon as it is built, but other callers only see it in the map once
   * the command's execute has run.
   */
  private Session create(IPersistentTransaction tx, final int sessionIdentifier, String creationReason, boolean isTemporary)
  {
    sessionEventLogger.log(sessionIdentifier, () ->"Create session by "+creationReason);
    final var session = new Session(securityContext, sessionIdentifier, creationReason, sessionEventLogger, isTemporary);
    for (var extension : securityManager.getSessionExtensions())
    {
      extension.createSession(session, tx);
    }

    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void execute()
      {
        sessions.put(sessionIdentifier, session);
      }

      @Override
      public void postRollback()
      {
        sessions.remove(sessionIdentifier);
      }
    });
    return session;
  }

  @Override
  public ClusterSessionsSnapshot clusterSnapshot()
  {
    // Default maximum age of 1000 ms.
    return clusterSnapshot(1000L);
  }

  @Override
  public ClusterSessionsSnapshot clusterSnapshot(long maxAge)
  {
    long loadTime = System.currentTimeMillis();
    // Example: lastLoad 10000, now 10800, maxAge 1000 gives 800, so the cached snapshot is
    // returned; at 11001 the snapshot is reloaded.
    if (loadTime - lastLoad > maxAge)
    {
      reloadSnapshot(loadTime, maxAge);
    }
    return cachedSnapshot;
  }

  /**
   * Repeats the age check under the lock, so threads that all saw a stale snapshot trigger only
   * one rebuild; the others find lastLoad already advanced.
   */
  private synchronized void reloadSnapshot(long loadTime, long maxAge)
  {
    if (loadTime - lastLoad > maxAge)
    {
      cachedSnapshot = new ClusterSessions(IClusterManager.instance()).snapshot(securityContext);
      lastLoad = loadTime;
    }
  }

  private <T> T execute(ITransactionExecutable<T> transactionExecutable)
  {
    return securityContext.execute(transactionExecutable);
  }

  private void executeWithoutResult(ITransactionExecutableWithoutResult transactionExecutable)
  {
    securityContext.executeWithoutResult(transactionExecutable);
  }

  /**
   * Uses the caller's transaction and bypasses Secure, putting session 0 in place with the user
   * set in mode "SYSTEM".
   */
  public void start(IPersistentTransaction tx, IUser systemUser)
  {
    var session = this.create(tx, 0, "SYSTEMUSER", false);
    session.setSessionUser(tx, systemUser, "SYSTEM");
  }

  public void cleanupUser(IUser user, String reason)
  {
    // Runs under Sudo, so the permission checks on ofUser and destroy pass whatever the caller's
    // rights.
    Sudo.run(()->
    {
      for (ISession session : ofUser(user))
      {
        // Logout is skipped for the user named SYSTEM; destroy then returns without effect for
        // session 0.
        if (!"SYSTEM".equals(user.getName()))
        {
          session.logoutSessionUser();
        }
        this.destroy(session.getIdentifier(), reason);
      }
    });
  }



}
