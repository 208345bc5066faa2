package ch.veltavan.ivy.persistence;

/**
 * A persistency service that stores objects of several persistent classes, e.g. the system
 * database.
 */
public interface IPersistencyService
{
  /**
   * @return executor that runs work in a transaction of this service
   */
  ITransactionExecutor tx();

  /**
   * Same as {@link #tx()}.
   */
  default ITransactionExecutor transaction()
  {
    return tx();
  }

  /**
   * Starts the service; class persistency services registered with it are served afterwards.
   */
  void start();

  /**
   * Stops the service.
   */
  void stop();

  /**
   * @return the service of the persistent class or null if it has none
   */
  <T extends IPersistentObject> IClassPersistencyService<T> getClassPersistencyService(Class<T> persistentObjectClass);

  void removeClassPersistencyService(Class<? extends IPersistentObject> persistentObjectClass);

  /**
   * Runs the work in a transaction and returns its result.
   */
  default <E> E execute(ITransactionExecutable<E> executable)
  {
    return tx().executeAndGet(executable);
  }

  /**
   * Runs the work in a transaction.
   */
  default void executeWithoutResult(ITransactionExecutableWithoutResult executable)
  {
    tx().execute(executable);
  }
}
