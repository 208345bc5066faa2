package ch.veltavan.ivy.persistence;

import ch.veltavan.api.PublicAPI;

/**
 * A transaction on a persistency service. Commands executed in it receive the commit and rollback
 * callbacks of the transaction.
 */
@PublicAPI
public interface IPersistentTransaction
{
  /**
   * Executes the command now and calls its callbacks when the transaction ends.
   */
  void executeCommand(IPersistentTransactionCommand command);

  /**
   * Stores a value that lives as long as the transaction.
   */
  void setProperty(String propertyName, Object propertyValue);

  /**
   * @return value stored with {@link #setProperty(String, Object)} or null
   */
  Object getProperty(String propertyName);

  /**
   * @return true if statements are executed at once, false if they are collected in batches
   */
  boolean isDirectMode();

  /**
   * Collects insert and update statements in batches that run before the commit.
   */
  void setBatchMode();
}
