/*
 * Checked exception that, on creation, snapshots the current thread's Ivy thread-local context,
 * fixes an error id and records its creation time. The accessors and toString read that snapshot,
 * and toString appends the id and the context.
 */
package ch.veltavan.util;

import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.time.LocalDateTime;

/**
 * Base class for all Ivy exceptions. Keeps the thread local context
 * of the thread in which it was created.
 */

public class IvyException extends Exception implements IIvyException
{
  private final Object threadContext = IvyThreadContext.saveToMemento();
  /**
   * Field initializers run after the super constructor, so the cause is already set here. Wrapping
   * an Ivy exception with id X reuses X, while no cause, or a cause chain without an Ivy
   * exception, gets a newly generated id.
   */
  private final String id = ExceptionUtil.getOrGenerateErrorId(getCause());
  private final LocalDateTime createdAt = LocalDateTime.now();
  
  public IvyException()
  {
    super();
  }

  public IvyException(String aMessage, Throwable aCause)
  {
    super(aMessage, aCause);
  }

  public IvyException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * aCause must not be null, since its message becomes this exception's message.
   */
  public IvyException(Throwable aCause)
  {
    super(aCause.getMessage(), aCause);
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public String getThreadContextDump()
  {
    return IvyThreadContext.dumpMemento(threadContext);
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  public Object getThreadLocalValue(String aIvyThreadLocalKey)
  {
    return IvyThreadContext.getIvyThreadLocalValueFromMemento(aIvyThreadLocalKey, threadContext);
  }
  
  @Override
  public void formatThreadLocalValue(String key, StringBuilder builder, boolean withDetails)
  {
    IvyThreadContext.formatIvyThreadLocalValueFromMemento(key, builder, withDetails, threadContext);
  }

  @Override
  public String getId()
  {
    return id;
  }
  
  @Override
  public String toString()
  {
    return super.toString()
            + "\n "
            + ExceptionUtil.ERROR_ID + ": "
            + getId()
            + "\n "
            + ExceptionUtil.CONTEXT + ": "
            + ExceptionUtil.getThreadContext(this);
  }

  @Override
  public LocalDateTime getCreatedAt()
  {
    return createdAt;
  }
}
