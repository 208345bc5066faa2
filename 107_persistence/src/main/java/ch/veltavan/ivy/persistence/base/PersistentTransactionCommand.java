package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IPersistentTransactionCommand;

/**
 * This is a basic implementation of {@link IPersistentTransactionCommand} sub classes can directly override the
 * callbacks they really want to handle.
 */
public class PersistentTransactionCommand implements IPersistentTransactionCommand
{
  @Override
  public void execute()
  {
  }

  @Override
  public void preCommit()
  {
  }

  @Override
  public void postCommit()
  {
  }

  @Override
  public void postPostCommit()
  {
  }

  @Override
  public void postRollback()
  {
  }

  @Override
  public void postEnded()
  {
  }

  @Override
  public String toString()
  {
    // For an anonymous subclass the simple name is empty, so such commands print as an empty
    // string.
    return getClass().getSimpleName();
  }
}
