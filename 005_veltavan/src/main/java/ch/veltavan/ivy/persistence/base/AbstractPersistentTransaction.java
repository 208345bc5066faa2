/*
 * Base transaction that treats nested begins as one unit, records executed commands, and keeps
 * per-transaction modified objects and free-form properties. commitTransaction lowers the nesting
 * count and only at the outermost level runs the preCommit hooks, the subclass commit, and then
 * the postEnded, postCommit and postPostCommit hooks. rollbackTransaction runs the subclass
 * rollback and then the postEnded and postRollback hooks. The nesting count starts at 1, rises
 * with increaseNestedTransactions, and becomes -1 once the transaction ends; isRunning and both
 * end methods check it.
 */
package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IPersistentTransactionCommand;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class AbstractPersistentTransaction implements IPersistentTransaction
{
  private static final Logger LOGGER = Logger.getPackageLogger(AbstractPersistentTransaction.class);
  
  private final List<IPersistentTransactionCommand> commands = new ArrayList<>();
  /**
   * Created on the first setModifiedObject and set back to null on commit or rollback, so lookups
   * after the end find nothing.
   */
  private Map<PersistentObjectKey, IPersistentObject> modifiedObjects = null;
  /**
   * Holds System.nanoTime() only if debug logging was on at construction, otherwise 0. It is read
   * only in the debug duration messages.
   */
  private final long startTimestamp;
  private Map<String, Object> transactionProperties;
  /**
   * Open nesting depth: 1 at creation, lowered by each commit, and -1 once committed or rolled
   * back.
   */
  private int nestedTransactions = 1;
  private final int identifier;
  private static volatile int nextIdentifier;
  private boolean isRollbacked = false;
  private boolean needsRetry;

  protected AbstractPersistentTransaction()
  {
    // The post-increment is a read-modify-write, and volatile alone does not make it atomic, so
    // the class lock keeps identifiers unique across threads.
    synchronized (AbstractPersistentTransaction.class)
    {
      identifier = nextIdentifier++;
    }
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Start transaction {0}", this);
      startTimestamp = System.nanoTime();
    }
    else
    {
      startTimestamp = 0L;
    }
  }

  /**
   * commitTransaction calls commit only once the nesting count reaches zero, after the preCommit
   * hooks and before the post hooks.
   */
  public abstract void commit();
  public abstract void rollback();
  
  /**
   * All nested transactions count as one. 
   * Only when the last transaction was commited, the parent will be commited
   */
  void commitTransaction()
  {
    if (isRollbacked)
    {
      throw new PersistencyException("Transaction has been rollbacked. Commit is not possible.");
    }
    // A count of 0 or below means the outermost commit has already started or finished.
    if (nestedTransactions <= 0)
    {
      throw new PersistencyException("Transaction has already been commited");
    }
    nestedTransactions--;

    // Example: after one increaseNestedTransactions the count is 2. The first commit lowers it to
    // 1 and returns here; the second lowers it to 0 and really commits.
    if (nestedTransactions > 0)
    {
      if (LOGGER.isDebugEnabled())
      {
        LOGGER.debug("Nested transaction in transaction {0} commited. There are {1}. nested transactions.", this, nestedTransactions-1);
      }
      return;
    }

    // preCommit has no catch, so a failing command aborts before commit with the count left at 0.
    // A second commit is then refused, but a rollback is still allowed.
    preCommit();
    commit();

    // Setting -1 before the post hooks run means isRunning already reports false and rollback is
    // refused while they run.
    nestedTransactions = -1;
    modifiedObjects = null;
    postEnded();
    postCommit();
    postPostCommit();

    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Transaction {0} commited. Transaction has last {1} ns", this, System.nanoTime()-startTimestamp);
    }
  }

  void rollbackTransaction()
  {
    // A repeated rollback returns quietly; this check comes before the committed check so it never
    // throws.
    if (isRollbacked)
    {
      return;
    }

    if (nestedTransactions < 0)
    {
      throw new PersistencyException("Transaction has been commited. Rollback is not possible.");
    }

    // State is marked ended before the subclass rollback, so even if that throws, a later rollback
    // returns at once.
    isRollbacked = true;
    nestedTransactions = -1;
    modifiedObjects = null;

    rollback();

    postEnded();
    postRollback();

    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Transaction {0} rollbacked. Transaction has last {1} ns", this, System.nanoTime()-startTimestamp);
    }
  }

  @Override
  public void executeCommand(IPersistentTransactionCommand command)
  {
    // The command is recorded before it runs, so it still gets the end hooks if execute throws.
    commands.add(command);
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Execute transaction command {0} in transaction {1}", command, this);
    }
    command.execute();
  }

  public boolean isRunning()
  {
    if (isRollbacked || nestedTransactions <= 0)
    {
      return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public <T extends IPersistentObject> T getModifiedObject(
                                                           IClassPersistencyService<T> persistencyService, Object key)
  {
    if (modifiedObjects == null)
    {
      return null;
    }
    // The map key combines the service's persistent class with the object key.
    return (T) modifiedObjects.get(new PersistentObjectKey(
                                                           persistencyService.getPersistentClass(), key));
  }

  public <T extends IPersistentObject> void setModifiedObject(
                                                              IClassPersistencyService<T> persistencyService, T modifiedObject)
  {
    if (modifiedObjects == null)
    {
      modifiedObjects = new HashMap<>();
    }
    
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Persistent object {0}#{1} modified by transaction {2}", 
          modifiedObject.getClass().getSimpleName(), modifiedObject.getKey(), this);
    }
    // An object with the same class and key replaces the earlier entry.
    modifiedObjects.put(new PersistentObjectKey(
            persistencyService.getPersistentClass(), modifiedObject.getKey()), modifiedObject);
  }

  public boolean hasModifiedObject(
                                   IClassPersistencyService<?> persistencyService, Object key)
  {
    if (modifiedObjects == null)
    {
      return false;
    }
    return modifiedObjects.containsKey(new PersistentObjectKey(
            persistencyService.getPersistentClass(), key));
  }

  @Override
  public void setProperty(String propertyName, Object propertyValue)
  {
    if (transactionProperties == null)
    {
      transactionProperties = new HashMap<>();
    }
    transactionProperties.put(propertyName, propertyValue);
  }

  @Override
  public Object getProperty(String propertyName)
  {
    return transactionProperties == null ? null : transactionProperties.get(propertyName);
  }

  /**
   * Transactions of this kind always work in direct mode.
   */
  @Override
  public boolean isDirectMode() {
    return true;
  }

  @Override
  @SuppressWarnings("unused")
  public void setBatchMode() {
    // This always throws, because this kind of transaction supports only direct mode.
    throw new UnsupportedOperationException("setBatchMode method is not implemented for this kind of transactions");
  }
  
  void setNeedsRetry()
  {
    needsRetry = true;
  }

  boolean needsRetry()
  {
    return needsRetry;
  }

  boolean isMostOuter()
  {
    // True only while no nested begin is open on top of the outermost one.
    if (nestedTransactions == 1)
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    // The numeric identifier is what the debug log messages show for this transaction.
    return Integer.toString(identifier);
  }

  public void increaseNestedTransactions()
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Nested transaction in transaction {0} started. There are {1}. nested transactions", this, nestedTransactions);
    }
    nestedTransactions ++;
  }

  @SuppressWarnings("unchecked")
  public List<IPersistentObject> getModifiedObjects(IClassPersistencyService<?> classPersistencyService)
  {
    if (modifiedObjects == null || modifiedObjects.size() == 0)
    {
      return Collections.emptyList();
    }
    Class<? extends IPersistentObject> persistentClass = (Class<? extends IPersistentObject>) classPersistencyService.getPersistentClass();
    // Entries are matched by persistent class identity; there is no subtype matching.
    return modifiedObjects.entrySet().stream()
            .filter(entry -> entry.getKey().getPersistentClass() == persistentClass)
            .<IPersistentObject>map(Map.Entry::getValue)
            .collect(Collectors.toList());
  }

  private void preCommit()
  {
    // Commands are processed in execution order. An exception here propagates and stops the
    // commit.
    for (IPersistentTransactionCommand command : commands)
    {
      command.preCommit();
    }
  }

  private void postEnded()
  {
    for (IPersistentTransactionCommand command : commands)
    {
      // Each hook failure is logged and the loop continues, so one failing command cannot stop
      // later commands from getting the hook.
      try
      {
        command.postEnded();
      }
      catch (Exception ex)
      {
        LOGGER.error("Error during execution of post ended in transaction command {0}",
                ex, new Object[] { command });
      }
    }
  }

  private void postRollback()
  {
    for (IPersistentTransactionCommand command : commands)
    {
      try
      {
        command.postRollback();
      }
      catch (Exception ex)
      {
        LOGGER.error("Error during execution of post rollback in transaction command {0}",
                ex, new Object[] { command });
      }
    }
  }

  private void postCommit()
  {
    for (IPersistentTransactionCommand command : commands)
    {
      try
      {
        command.postCommit();
      }
      catch (Exception ex)
      {
        LOGGER.error("Error during execution of post commit in transaction command {0}",
                ex, new Object[] { command });
      }
    }
  }

  private void postPostCommit()
  {
    for (IPersistentTransactionCommand command : commands)
    {
      try
      {
        command.postPostCommit();
      }
      catch (Exception ex)
      {
        LOGGER.error("Error during execution of post post commit in transaction command {0}",
                ex, new Object[] { command });
      }
    }
  }
}
