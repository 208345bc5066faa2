/*
 * Unchecked counterpart of IvyException with the same behaviour. At construction it stores a
 * memento of the current thread's Ivy thread-locals, an error id and a timestamp, and its
 * accessors and toString work from that stored memento rather than the live thread.
 */
package ch.veltavan.util;

import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.time.LocalDateTime;

/**
 * Base class for all Ivy runtime exceptions. Keeps the thread local context
 * of the thread in which it was created.
 */
public class IvyRuntimeException extends RuntimeException implements IIvyException
{

  private final Object threadContext = IvyThreadContext.saveToMemento();
  /**
   * Evaluated after super(...) has set the cause, so an Ivy exception anywhere in the cause chain
   * lends its id, keeping one id across wrapping layers. Without a cause, getCause() is null and a
   * new id is generated.
   */
  private final String id = ExceptionUtil.getOrGenerateErrorId(getCause());
  private final LocalDateTime createdAt = LocalDateTime.now();
  
  public IvyRuntimeException()
  {
    super();
  }

  public IvyRuntimeException(String aMessage, Throwable aCause)
  {
    super(aMessage, aCause);
  }

  public IvyRuntimeException(String aMessage)
  {
    super(aMessage);
  }

  /**
   * Throws NullPointerException for a null aCause, since its message is read first.
   */
  public IvyRuntimeException(Throwable aCause)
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
