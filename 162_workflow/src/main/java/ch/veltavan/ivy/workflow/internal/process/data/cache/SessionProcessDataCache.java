/*
 * Keeps one process data cache per workflow session, stored as a session attribute, with one
 * TaskProcessDataCache per task id. Callers get the instance through current or getOrCreate, then
 * read, write, seed or drop a task's data. Removals that take a transaction are queued as a
 * RemoveFromCache command and applied in its postCommit. Outside a session, current hands out an
 * unstored instance. Static helpers walk every session of every security context, including system
 * ones, to clear or prune the caches; UnusedProcessDataCacheRemover's job calls the pruning.
 */
package ch.veltavan.ivy.workflow.internal.process.data.cache;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.security.ISecurityContext;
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

public class SessionProcessDataCache
{
  /**
   * The fully qualified class name is the attribute key, so a session holds at most one such
   * cache.
   */
  private static final String ATTRIBUTE_NAME = SessionProcessDataCache.class.getName();
  static final Logger LOGGER = Logger.getPackageLogger(SessionProcessDataCache.class);

  /**
   * Keyed by task id; the concurrent map lets lookups, computeIfAbsent and removals from different
   * threads run without the session lock.
   */
  private final Map<Long, TaskProcessDataCache> caches = new ConcurrentHashMap<>();
  private final IWorkflowSession session;

  /**
   * A session-less instance; toString reports it as out of session scope, and nothing keeps a
   * reference to it beyond the caller.
   */
  private SessionProcessDataCache()
  {
    this(null);
  }

  private SessionProcessDataCache(IWorkflowSession session)
  {
    this.session = session;
  }

  public static SessionProcessDataCache current()
  {
    var session = IWorkflowSession.current();
    if (session == null)
    {
      // Without a workflow session, each call returns a new empty cache, so nothing is shared
      // between calls.
      return new SessionProcessDataCache();
    }
    return getOrCreate(session);
  }

  public static Optional<SessionProcessDataCache> get(IWorkflowSession session)
  {
    return Optional.ofNullable((SessionProcessDataCache) session.getAttribute(ATTRIBUTE_NAME));
  }

  public static SessionProcessDataCache getOrCreate(IWorkflowSession session)
  {
    var cache = get(session);
    if (cache.isPresent())
    {
      return cache.get();
    }

    // Locking on the session and checking again keeps two threads that both missed the first check
    // from each storing a cache, which would drop the data held in the overwritten one.
    synchronized (session)
    {
      var cache2 = get(session);
      if (cache2.isPresent())
      {
        return cache2.get();
      }
      SessionProcessDataCache sessionCache = new SessionProcessDataCache(session);
      session.setAttribute(ATTRIBUTE_NAME, sessionCache);
      return sessionCache;
    }
  }

  public IProcessData getCurrentProcessData(IPersistentTransaction tx, Task task)
  {
    return getCacheFor(task).current(tx);
  }

  public IProcessData getProcessElementProcessData(IPersistentTransaction tx, Task task, String processElementId)
  {
    return getCacheFor(task).processElement(tx, processElementId);
  }

  /**
   * The data is written first; the removal is only queued on the transaction, so the entry stays
   * cached until postCommit.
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

  /**
   * This affects only a read that has not yet happened. If the task does not cache process data,
   * getCacheFor returns an unregistered cache, and the flag does not reach later calls.
   */
  public void setReadProcessDataFromStartSwitchEvent(Task task)
  {
    getCacheFor(task).setReadFromStartSwitchEvent();
  }

  public void cacheProcessDataOfJoiningTask(Task joiningTask, IProcessData processData)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("SessionProcessDataCache::cacheProcessDataOfJoiningTask [task={0} state={1}]", joiningTask.getId(), joiningTask.getState());
    }
    // The cast requires a ProcessData. It marks the data as already read, so the task cache will
    // not load it from persistence.
    getCacheFor(joiningTask).cacheCurrent((ProcessData) processData);
  }

  /**
   * WARNING: Only to be used on raw session scope - on business functionality, persistent transactions have to be used
   */
  public static void cleanup()
  {
    // Removes the whole attribute from every session, system sessions included, outside any
    // transaction.
    allSessions().forEach(s -> s.removeAttribute(ATTRIBUTE_NAME));
  }

  /**
   * Removes unused process data cache from all sessions
   */
  public static void removeUnusedProcessDataFromCache()
  {
    // Sessions without a cache attribute drop out through the empty Optional.
    allSessions()
            .map(IWorkflowSession::of)
            .map(SessionProcessDataCache::get)
            .flatMap(Optional::stream)
            .forEach(SessionProcessDataCache::removeUnused);
  }

  private static Stream<ISession> allSessions()
  {
    return ISecurityContextRepository.instance()
            .allWithSystem().stream()
            .map(ISecurityContext::sessions)
            .flatMap(sessions -> sessions.all().stream());
  }
  
  private void removeUnused()
  {
    int removed = 0;
    // The size is captured before the loop, so the log line reports removals out of the count at
    // the start.
    int all = caches.size();
    // Removing from a ConcurrentHashMap while iterating its values is allowed; the iteration does
    // not throw ConcurrentModificationException.
    for (TaskProcessDataCache c : caches.values())
    {
      try
      {
        // Tasks that no longer cache are removed at once, outside any transaction; the others only
        // lose current data that came from an outdated class loader.
        if (!c.task().shouldCacheProcessData())
        {
          removeFromCache(c.task().getId());
          removed++;
        }
        else
        {
          c.removeDeprecatedClassLoaderDataOnDesigner();
        }
      }
      catch (PersistencyException ex)
      {
        // A failure on one task is logged and the loop moves on to the rest.
        LOGGER.warn("Could not remove unused process data cache for task ''{0}''", ex, c.task().getId());
      }
    }
    LOGGER.debug("Remove {0}/{1} unused process data from cache ''{2}''", removed, all, this);
  }

  private TaskProcessDataCache getCacheFor(Task task)
  {
    if (LOGGER.isDebugEnabled())
    {
      String state;
      try
      {
        state = task.getState().toString();
      }
      catch (PersistencyException ex)
      {
        state = "?";
      }
      LOGGER.debug("SessionProcessDataCache::getCacheFor [task {0} state {1}]", task.getId(), state);
    }
    var cache = caches.get(task.getId());
    if (cache != null)
    {
      return cache;
    }
    
    // Tasks that should not cache get a fresh, unregistered cache on each call, so every read
    // loads from persistence again.
    if (!task.shouldCacheProcessData())
    {
      return new TaskProcessDataCache(task);
    }
    // If two threads miss the get above at the same time, computeIfAbsent still leaves exactly one
    // cache per task id.
    return caches.computeIfAbsent(task.getId(), id -> new TaskProcessDataCache(task));
  }
    
  private void removeFromCache(IPersistentTransaction tx, final Task task)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("SessionProcessDataCache::removeFromCache [task={0} state={1}]", task.getId(), task.getState());
    }
    tx.executeCommand(new RemoveFromCache(task.getId()));
  }

  private void removeFromCache(Long taskId)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("SessionProcessDataCache::removeFromCache [task={0}]", taskId);
    }
    caches.remove(taskId);
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(64);
    builder.append(SessionProcessDataCache.class.getSimpleName());
    builder.append(" [");
    if (session == null)
    {
      builder.append("OUT OF SESSION SCOPE");
    }
    else
    {
      builder.append("session=");
      builder.append(session);
    }
    builder.append("]");
    return builder.toString();
  }

  /**
   * An inner class, so postCommit removes the entry from this session cache's map.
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
      removeFromCache(taskIdentifier);
    }
  }
}
