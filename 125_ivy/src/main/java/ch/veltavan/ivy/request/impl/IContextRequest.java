package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IRequestLifecycleListener;

/**
 * The request interface that can be used by event handlers to create context, especially the current Request
 * context.
 * 
 */
public interface IContextRequest
{
  /**
   * Every pushContext must be matched by a popContext on the same thread.
   */
  public void pushContext();

  public void popContext();

  public void addRequestLifecycleListener(IRequestLifecycleListener listener);

  /**
   * Called by ContextAwareRequestHandler before the context is popped.
   */
  public void error(Exception e);
}
