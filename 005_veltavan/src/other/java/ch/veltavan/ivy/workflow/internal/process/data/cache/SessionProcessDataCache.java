package ch.veltavan.ivy.workflow.internal.process.data.cache;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.process.data.ProcessData;
import ch.veltavan.log.Logger;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * {@link SessionProcessDataCache} caches and writes process data for {@link IWorkflowSession}s.
 */

public class SessionProcessDataCache
{
  /**
   * Session attribute key under which the cache of a workflow session is stored; cleanup removes
   * it from every session.
   */
  private static final String ATTRIBUTE_NAME = SessionProcessDataCache.class.getName();

  public static final Logger LOGGER = Logger.getPackageLogger(SessionProcessDataCache.class);

  private final Map<Long, TaskProcessDataCache> caches = new ConcurrentHashMap<>();
  private final IWorkflowSession session;

  private SessionProcessDataCache()
  {
    this(null); // no session available, is in this case not stored into the session instance
  }

  private SessionProcessDataCache(IWorkflowSession session)
  {
    this.session = session;
  }

  /**
   * Lookup (or create) the session process data cache from current {@link IWorkflowSession}.
   *
   * @return an existing {@link SessionProcessDataCache} or a new one if no workflow session is available.
   */
  public static SessionProcessDataCache current()
  {
    var session = IWorkflowSession.current();
    // Without a workflow session a new cache is returned on every call and not stored anywhere, so
    // data cached in it is lost once the caller drops it.
    if (session == null)
    {
      return new SessionProcessDataCache();
    }
    return getOrCreate(session);
  }

  /**
   * Get an existing session data cache from session
   *
   * @param session workflow session
   * @return an optional result with session data cache. Otherwise empty.
   */
  public static Optional<SessionProcessDataCache> get(IWorkflowSession session)
  {
    return Optional.ofNullable((SessionProcessDataCache) session.getAttribute(ATTRIBUTE_NAME));
  }

  /**
   * Get or create the process data cache from given session.
   *
   * @param session workflow session
   * @return existing or newly from this session created process data cache
   */
  public static SessionProcessDataCache getOrCreate(IWorkflowSession session)
  {
    // Unlocked first lookup, so the common case of an existing cache takes no lock.
    var cache = get(session);
    if (cache.isPresent())
    {
      return cache.get();
    }

    // Second lookup inside the lock so two threads that both missed the first check end up with
    // one shared cache instead of one overwriting the other.
    synchronized (session)
    {
      cache = get(session);
      if (cache.isPresent())
      {
        return cache.get();
      }
      SessionProcessDataCache sessionCache = new SessionProcessDataCache(session);
      session.setAttribute(ATTRIBUTE_NAME, sessionCache);
      return sessionCache;
    }
  }

  /**
   * Lookup the current process data for the given task.
   */
  public IProcessData getCurrentProcessData(IPersistentTransaction tx, Task task)
  {
    return getCacheFor(task).current(tx);
  }

  /**
   * Lookup process data for the given process element
   *
   * @return process data for the given process element. If the task is not in
   *         state CREATED or RESUMED an exception is thrown.
   */
  public IProcessData getProcessElementProcessData(IPersistentTransaction tx, Task task, String processElementId)
  {
    return getCacheFor(task).processElement(tx, processElementId);
  }

  /**
   * Write the current process data for the given task.
   *
   * @param removeFromCache if true, the process data is removed from session cache
   */
  public void writeCurrentProcessData(IPersistentTransaction tx, Task task, boolean removeFromCache)
  {
    getCacheFor(task).writeCurrent(tx);
    if (removeFromCache)
    {
      removeFromCache(tx, task);
    }
  }

  public void removeProcessDataFromCache(IPersistentTransaction tx, Task task)
  {
    removeFromCache(tx, task);
  }

  public void setReadProcessDataFromStartSwitchEvent(Task task)
  {
    getCacheFor(task).setReadFromStartSwitchEvent();
  }

  /**
   * Cache current process data of joining task.
   */
  public void cacheProcessDataOfJoiningTask(Task joiningTask, IProcessData processData)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("SessionProcessDataCache::cacheProcessDataOfJoiningTask [task={0} state={1}]", joiningTask.getId(),
              joiningTask.getState());
    }
    getCacheFor(joiningTask).cacheCurrent((ProcessData) processData);
  }

  public static void cleanup()
  {
    // Covers the sessions of all security contexts, including the system context.
    allSessions().forEach(s -> s.removeAttribute(ATTRIBUTE_NAME));
  }

  /**
   * Removes the cached process data of tasks that should no longer cache process data and drops deprecated class
   * loader data of the others.
   */
  public static void removeUnusedProcessDataFromCache()
  {
    // Sessions without a stored cache are skipped; none is created here.
    allSessions()
      .map(IWorkflowSession::of)
      .map(SessionProcessDataCache::get)
      .flatMap(Optional::stream)
      .forEach(SessionProcessDataCache::removeUnused);
  }

  private static Stream<ISession> allSessions()
  {
    return ISecurityContextRepository.instance().allWithSystem().stream()
            .flatMap(context -> context.sessions().all().stream());
  }

  private void removeUnused()
  {
    var removed = 0;
    var cacheSize = caches.size();
    // Removing entries during this loop is allowed because iterators of a ConcurrentHashMap never
    // throw on concurrent change.
    for (var cache : caches.values())
    {
      try
      {
        if (!cache.task().shouldCacheProcessData())
        {
          removeFromCache(cache.task().getId());
          removed++;
        }
        else
        {
          cache.removeDeprecatedClassLoaderDataInDevMode();
        }
      }
      catch (PersistencyException ex)
      {
        // A failure for one task is logged and the remaining tasks are still handled.
        LOGGER.warn("Could not remove unused process data cache for task ''{0}''", ex, cache.task().getId());
      }
    }
    // E.g. "Remove 2/5" when two of five task caches were dropped.
    LOGGER.debug("Remove {0}/{1} unused process data from cache ''{2}''", removed, cacheSize, this);
  }

  private TaskProcessDataCache getCacheFor(Task task)
  {
    if (LOGGER.isDebugEnabled())
    {
      String state;
      try
      {
        // Reading the state can fail; "?" is logged instead so debug logging never breaks the
        // lookup.
        state = task.getState().toString();
      }
      catch (PersistencyException ex)
      {
        state = "?";
      }

      LOGGER.debug("SessionProcessDataCache::getCacheFor [task {0} state {1}]", task.getId(), state);
    }

    // Fast path without computeIfAbsent for tasks that already have a cache.
    TaskProcessDataCache cache = caches.get(task.getId());
    if (cache != null)
    {
      return cache;
    }

    // tasks that should not cache process data get a cache that is not stored
    if (!task.shouldCacheProcessData())
    {
      // Such a cache lives only for this call, so every lookup for this task reads the process
      // data again.
      return new TaskProcessDataCache(task);
    }

    // computeIfAbsent keeps a single cache per task id when several threads ask at once.
    return caches.computeIfAbsent(task.getId(), id -> new TaskProcessDataCache(task));
  }

  private void removeFromCache(IPersistentTransaction tx, Task task)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("SessionProcessDataCache::removeFromCache [task={0} state={1}]", task.getId(), task.getState());
    }
    // Removal is deferred to postCommit, so the cached data stays available while the transaction
    // is still open.
    tx.executeCommand(new RemoveFromCache(task.getId()));
  }

  private void removeFromCache(Long taskId)
  {
    LOGGER.debug("SessionProcessDataCache::removeFromCache [task={0}]", taskId);
    caches.remove(taskId);
  }

  @Override
  public String toString()
  {
    var builder = new StringBuilder(64);
    builder.append(SessionProcessDataCache.class.getSimpleName());
    builder.append(" [");

    if (session == null)
    {
      builder.append("OUT OF SESSION SCOPE");
    }
    else
    {
      builder.append("session=");
      builder.append(this.session);
    }

    builder.append("]");
    return builder.toString();
  }

  /**
   * Not static: postCommit removes the entry from the session cache that created this command.
   */
  private class RemoveFromCache extends PersistentTransactionCommand
  {

    private final Long taskIdentifier;

    public RemoveFromCache(long identifier)
    {
      this.taskIdentifier = identifier;
    }

    @Override
    public void postCommit()
    {
      SessionProcessDataCache.this.removeFromCache(taskIdentifier);
    }

  }
}
