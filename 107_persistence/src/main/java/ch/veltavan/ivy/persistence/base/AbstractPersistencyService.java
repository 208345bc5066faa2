package ch.veltavan.ivy.persistence.base;

import ch.veltavan.api.API;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.internal.cache.trigger.CacheTriggerAdministrator;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the persistency services. It holds the class persistency services by their persistent
 * class, runs work in transactions and keeps the cache triggers between the cached classes.
 */
public abstract class AbstractPersistencyService implements ISystemDatabasePersistencyService
{
  private static final Logger LOGGER = Logger.getPackageLogger(AbstractPersistencyService.class);

  private final Map<Class<? extends IPersistentObject>, IClassPersistencyService<? extends IPersistentObject>> classPersistencyServices =
          new LinkedHashMap<>();
  private final ICacheDistributor cacheDistributor;
  private final boolean isRuntime;
  private final CacheTriggerAdministrator cacheTriggerAdministrator = new CacheTriggerAdministrator(this);
  private final ITransactionExecutor transactionExecutor = new TransactionExecutor(this::startTransaction);

  /**
   * @param jobManager manager that runs the jobs of the service
   * @param cacheDistributor passes cache changes to the other cluster nodes
   * @param isRuntime true if the service runs in an engine, false in tools that only read or
   *          convert the data
   */
  protected AbstractPersistencyService(IJobManager jobManager, ICacheDistributor cacheDistributor, boolean isRuntime)
  {
    API.checkParameterNotNull(cacheDistributor, "cacheDistributor");
    this.cacheDistributor = cacheDistributor;
    this.isRuntime = isRuntime;
  }

  /**
   * Starts a transaction, or a nested one if the current thread runs one already.
   */
  public abstract AbstractPersistentTransaction startTransaction();

  @Override
  public ITransactionExecutor tx()
  {
    return transactionExecutor;
  }

  @Override
  public void start()
  {
    doStart();
  }

  @Override
  public void stop()
  {
    doStop();
  }

  protected abstract void doStart();

  protected abstract void doStop();

  protected boolean isRuntime()
  {
    return isRuntime;
  }

  public ICacheDistributor getCacheDistributor()
  {
    return cacheDistributor;
  }

  public CacheTriggerAdministrator getCacheTriggerAdministrator()
  {
    return cacheTriggerAdministrator;
  }

  /**
   * Starts the class persistency services added so far.
   */
  protected void startServices()
  {
    for (IClassPersistencyService<?> service : getClassPersistencyServices())
    {
      service.start();
    }
  }

  /**
   * Stops the class persistency services that are still added and removes them.
   */
  protected void stopServices()
  {
    List<IClassPersistencyService<?>> services = getClassPersistencyServices();
    for (int pos = services.size() - 1; pos >= 0; pos--)
    {
      IClassPersistencyService<?> service = services.get(pos);
      try
      {
        service.stop();
      }
      catch (RuntimeException ex)
      {
        LOGGER.error("Could not stop class persistency service {0}", ex, service);
      }
      removeClassPersistencyService(service.getPersistentClass());
    }
  }

  private List<IClassPersistencyService<?>> getClassPersistencyServices()
  {
    synchronized (classPersistencyServices)
    {
      return new ArrayList<>(classPersistencyServices.values());
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends IPersistentObject> IClassPersistencyService<T> getClassPersistencyService(Class<T> persistentObjectClass)
  {
    synchronized (classPersistencyServices)
    {
      return (IClassPersistencyService<T>) classPersistencyServices.get(persistentObjectClass);
    }
  }

  /**
   * @param className simple or full name of the persistent class
   * @return the service of the persistent class with the given name or null
   */
  public IClassPersistencyService<? extends IPersistentObject> getClassPersistencyService(String className)
  {
    synchronized (classPersistencyServices)
    {
      for (var entry : classPersistencyServices.entrySet())
      {
        Class<?> persistentClass = entry.getKey();
        if (persistentClass.getSimpleName().equals(className) || persistentClass.getName().equals(className))
        {
          return entry.getValue();
        }
      }
    }
    return null;
  }

  @Override
  public void addClassPersistencyService(Class<? extends IPersistentObject> persistentObjectClass,
          IClassPersistencyService<? extends IPersistentObject> classPersistencyService)
  {
    API.checkParameterNotNull(persistentObjectClass, "persistentObjectClass");
    API.checkParameterNotNull(classPersistencyService, "classPersistencyService");
    if (classPersistencyService instanceof ClassPersistencyService<?> service)
    {
      service.setPersistencyService(this);
    }
    synchronized (classPersistencyServices)
    {
      classPersistencyServices.put(persistentObjectClass, classPersistencyService);
    }
    if (classPersistencyService instanceof CacheClassPersistencyService<?> cacheService)
    {
      cacheTriggerAdministrator.registerTriggers(cacheService);
    }
  }

  @Override
  public void removeClassPersistencyService(Class<? extends IPersistentObject> persistentObjectClass)
  {
    IClassPersistencyService<? extends IPersistentObject> removed;
    synchronized (classPersistencyServices)
    {
      removed = classPersistencyServices.remove(persistentObjectClass);
    }
    if (removed instanceof CacheClassPersistencyService<?> cacheService)
    {
      cacheTriggerAdministrator.unregisterTriggers(cacheService);
    }
  }

  @Override
  public void clearCache()
  {
    for (IClassPersistencyService<?> service : getClassPersistencyServices())
    {
      service.clearCache();
    }
  }
}
