package ch.veltavan.ivy.process.data.persistence.internal;

import jakarta.persistence.EntityManager;

/**
 * Process data persistence operation that is executed with an entity manager.
 *
 * @param <T> return type of executed method.
 */
public interface IProcessDataPersistenceExecutable<T>
{
  /**
   * May throw any exception; callers wrap checked exceptions in a PersistenceUnitException.
   */
  public T execute(EntityManager em) throws Exception;
}
