/*
 * Gives process code JPA access to one named persistence unit of a PMV. Each entity operation
 * passes a lambda to execute, which takes a request-cached or new manager and runs the lambda
 * through executeValidated. On failure it rolls back and tags the error, and afterwards it closes
 * the manager unless a transaction is still active. Every new manager comes from the PMV's
 * persistence service and gets a CloseEntityManagerAfterRequest listener as a safety net at
 * request end. The query factories hand their manager to IvyQuery instead of closing it.
 */
package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.process.data.persistence.IIvyEntityManager;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceService;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.PersistenceUnitException;
import ch.veltavan.ivy.process.data.persistence.validation.JavaxConstraintViolation;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestLifecycleListener;
import ch.veltavan.ivy.request.RequestBpmError;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;
import jakarta.persistence.RollbackException;
import jakarta.validation.ConstraintViolationException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.LockMode;
import org.hibernate.event.internal.DefaultLockEventListener;
import org.hibernate.event.spi.LockEvent;
import org.hibernate.internal.SessionImpl;

/**
 * Entity manager for a persistence unit of a process model version.
 */
public class IvyEntityManager implements IIvyEntityManager
{
  /**
   * Key under which a manager may be cached among the current request's parameters.
   */
  private static final String REQUEST_PARAMETER_ENTITY_MANAGER = IIvyEntityManager.class.getName();
  private final IProcessModelVersion pmv;
  private final String persistenceUnitName;

  public IvyEntityManager(String persistenceUnitName, IProcessModelVersion pmv)
  {
    this.persistenceUnitName = persistenceUnitName;
    this.pmv = pmv;
  }

  public <T> T find(final Class<T> entityClass, final Object primaryKey)
  {
    return execute("find", false, em -> em.find(entityClass, primaryKey));
  }

  public <T> List<T> findAll(final Class<T> entityClass)
  {
    return execute("findAll", false, em -> {
      // The JPQL uses the simple class name as entity name, e.g. Person gives "from Person", which
      // matches the JPA default entity name.
      Query query = em.createQuery("from " + entityClass.getSimpleName());
      return query.getResultList();
    });
  }

  public <T> T merge(final T entity)
  {
    // Write operations pass needsTransaction as true, while find, findAll and refresh run without
    // one.
    return execute("merge", true, em -> em.merge(entity));
  }

  public <T> T persist(final T entity)
  {
    return execute("persist", true, em -> {
      em.persist(entity);
      return entity;
    });
  }

  public <T> T refresh(final T entity)
  {
    return execute("refresh", false, em -> {
      // Each call usually gets a fresh manager, so an entity from an earlier call is detached.
      // reassociate attaches it first because refresh and remove accept only managed entities.
      reassociate(em, entity);
      em.refresh(entity);
      return entity;
    });
  }

  public <T> T remove(final T entity)
  {
    return execute("remove", true, em -> {
      reassociate(em, entity);
      em.remove(entity);
      return entity;
    });
  }

  private Logger getRuntimeLog()
  {
    return pmv.getRuntimeLog(RuntimeLogCategory.PERSISTENCE);
  }

  @Override
  public EntityManager createEntityManager()
  {
    return createEntityManager(Collections.emptyMap());
  }

  public EntityManager createEntityManager(final Map<?, ?> properties)
  {
    try {
      EntityManager em = Sudo.call(() -> {
        // The service is resolved from the PMV on every call, so the manager follows that PMV's
        // persistence configuration.
        IProcessDataPersistenceService service = IProcessDataPersistenceServiceManager.instance().getService(pmv);
        return service.getEntityManager(persistenceUnitName, properties);
      });

      // Every created manager gets its own listener, so a manager still open or in a transaction
      // at request teardown is rolled back and closed there.
      IRequestLifecycleListener.register(new CloseEntityManagerAfterRequest(em, getRuntimeLog()));

      return em;
    } catch (PersistenceUnitException puEx) {
      throw puEx;
    } catch (Exception ex) {
      throw new PersistenceUnitException("Could not create EntityManager for persistence unit '" + persistenceUnitName
              + "'. Check your database configuration.", ex)
                      .forUnitName(persistenceUnitName);
    }
  }

  private static void reassociate(EntityManager em, Object entity)
  {
    // Managed entities are left alone. The work needs Hibernate's SessionImpl, so it relies on a
    // Hibernate-backed manager.
    if (!em.contains(entity)) {
      // reassociate the detached entity with the session without locking it
      SessionImpl session = em.unwrap(SessionImpl.class);
      new DefaultLockEventListener().onLock(
              new LockEvent(entity, LockMode.NONE, session));
    }
  }

  private EntityManager getEntityManager(boolean doCacheNew)
  {
    EntityManager em = getCachedEntityManager();
    // A cached manager is reused only while it is open, otherwise a new one is created. Every
    // caller in this class passes false, so a new manager is never stored in the request.
    if (em == null || !em.isOpen()) {
      em = createEntityManager();
      if (doCacheNew) {
        cacheEntityManager(em);
      }
    }
    return em;
  }

  private EntityManager getCachedEntityManager() {
    IRequest request = IRequest.current();
    // Outside a request there is no cache, so null is returned.
    if (request != null) {
      return (EntityManager) request.getParameter(REQUEST_PARAMETER_ENTITY_MANAGER);
    }
    return null;
  }

  private void cacheEntityManager(EntityManager em) {
    IRequest.current().setParameter(REQUEST_PARAMETER_ENTITY_MANAGER, em);
  }

  private <T> T execute(String operationName, boolean needsTransaction, IProcessDataPersistenceExecutable<T> executable)
  {
    EntityManager em = null;
    try {
      // Creation failures are wrapped here so the message names the operation as well as the unit.
      em = getEntityManager(false);
    } catch (Exception ex) {
      throw new PersistenceUnitException("Failed to excecute operation \"" + operationName +
              "\" for persistence unit \"" + persistenceUnitName + "\".", ex)
                      .forUnitName(persistenceUnitName);
    }
    return execute(operationName, em, needsTransaction, executable);
  }

  /**
   * Executes an operation with the given {@link EntityManager}. The {@link EntityManager} is closed afterwards
   * unless it still has an active transaction.
   *
   * @param operationName the name of the operation
   * @param em the EntityManager to use for this operation
   * @param needsTransaction if a transaction should be used for this operation. If there is no active transaction in the
   *        provided {@link EntityManager} and needsTransaction is true, the {@link EntityTransaction} will be started
   *        and committed.
   * @param executable the executable to execute with the provided {@link EntityManager}
   * @return the result of the executable
   */
  protected <T> T execute(String operationName, EntityManager em, boolean needsTransaction,
          IProcessDataPersistenceExecutable<T> executable)
  {
    try {
      return Sudo.call(() -> executeValidated(em, needsTransaction, executable));
    } catch (Throwable ex) { // NOSONAR
      // Any Throwable, Errors included, first rolls back an active transaction. RuntimeExceptions
      // are rethrown as they are after error attributes are attached, and checked ones are wrapped
      // with the unit name.
      rollbackOpenTransaction(em);
      if (ex instanceof RuntimeException) {
        storeErrorAttributesForOperation(operationName, ex);
        throw (RuntimeException) ex;
      }
      throw new PersistenceUnitException(
              "Failed to excecute operation \"" + operationName +
                      "\" for persistence unit \"" + persistenceUnitName + "\".",
              ex)
                      .forUnitName(persistenceUnitName);
    } finally {
      // The manager is closed after each operation unless a transaction is still active, as when
      // the caller began one, in which case it stays open for later calls and the request-end
      // listener.
      if (em != null && !em.getTransaction().isActive()) {
        em.close();
      }
    }
  }

  private <T> T executeValidated(EntityManager em, boolean needsTransaction,
          IProcessDataPersistenceExecutable<T> executable) throws Exception
  {
    try {
      EntityTransaction transaction = em.getTransaction();
      // A transaction is begun only when needed and none is active, so one started by the caller
      // is neither begun again nor committed here. For example, a persist inside an outer
      // transaction is committed only when the caller commits.
      boolean beginTransaction = needsTransaction && !transaction.isActive();
      if (beginTransaction) {
        transaction.begin();
      }

      // If the lambda throws, a transaction begun here stays active and is rolled back by the
      // catch block in execute.
      T result = executable.execute(em);

      if (beginTransaction) {
        transaction.commit();
      }

      return result;
    } catch (RollbackException ex) {
      Throwable cause = ex.getCause();
      // A bean validation failure on commit is rethrown as a RollbackException whose cause is a
      // javax.validation ConstraintViolationException, with each jakarta violation wrapped in
      // JavaxConstraintViolation. Other rollback causes pass through unchanged.
      if (cause instanceof ConstraintViolationException) {
        ConstraintViolationException cde = (ConstraintViolationException) cause;
        Set<? extends JavaxConstraintViolation<?>> violations = cde.getConstraintViolations().stream()
                .map(JavaxConstraintViolation::new).collect(Collectors.toUnmodifiableSet());
        javax.validation.ConstraintViolationException cause1 =
                new javax.validation.ConstraintViolationException(cde.getMessage(), violations);
        throw new RollbackException(ex.getMessage(), cause1);
      }
      throw ex;
    }
  }

  private void storeErrorAttributesForOperation(String operationName, Throwable ex)
  {
    // Attributes are attached to the request error info for this exception, which the callers then
    // rethrow unchanged.
    RequestBpmError.buildFor(ex)
      .errorCode(ErrorCode.IVY_ERROR_PERSISTENCE)
      .put("PersistenceUnit", persistenceUnitName)
      .put("PersistenceOperation", operationName);
  }

  private void rollbackOpenTransaction(final EntityManager em)
  {
    EntityTransaction transaction = em.getTransaction();
    // A rollback failure is only logged, so the caller still sees the original exception.
    if (transaction.isActive()) {
      try {
        transaction.rollback();
      } catch (Exception rollbackEx) {
        getRuntimeLog().error("Failed to rollback transaction for persistence unit \"{0}\".", rollbackEx,
                persistenceUnitName);
      }
    }
  }

  @Override
  public IvyQuery createNamedQuery(String name)
  {
    // The manager is not closed here; IvyQuery receives it together with this instance and the
    // query.
    EntityManager em = getEntityManager(false);
    try {
      Query query = em.createNamedQuery(name);
      return new IvyQuery(query, this, em);
    } catch (IllegalArgumentException ex) {
      storeErrorAttributesForOperation("createNamedQuery", ex);
      throw ex;
    }
  }

  @Override
  public IvyQuery createNativeQuery(String sqlString)
  {
    EntityManager em = getEntityManager(false);
    Query query = em.createNativeQuery(sqlString);
    return new IvyQuery(query, this, em);
  }

  @Override
  public <T> IvyQuery createNativeQuery(String sqlString, Class<T> resultClass)
  {
    EntityManager em = getEntityManager(false);
    Query query = em.createNativeQuery(sqlString, resultClass);
    return new IvyQuery(query, this, em);
  }

  @Override
  public IvyQuery createNativeQuery(String sqlString, String resultSetMapping)
  {
    EntityManager em = getEntityManager(false);
    Query query = em.createNativeQuery(sqlString, resultSetMapping);
    return new IvyQuery(query, this, em);
  }

  @Override
  public IvyQuery createQuery(String qlString)
  {
    EntityManager em = getEntityManager(false);
    try {
      Query query = em.createQuery(qlString);
      return new IvyQuery(query, this, em);
    } catch (IllegalArgumentException ex) {
      storeErrorAttributesForOperation("createQuery", ex);
      throw ex;
    }
  }

  @Override
  public String toString()
  {
    return "IvyEntityManager for persistence unit '" + persistenceUnitName + "'";
  }

}
