package ch.veltavan.ivy.request;

import ch.veltavan.ivy.request.impl.IContextRequest;

/**
 * Is told when a request ends. A listener is notified once per registration.
 */
public interface IRequestLifecycleListener
{
  /**
   * @return a name of the listener, e.g. for logging
   */
  default String name()
  {
    return getClass().getName();
  }

  /**
   * Called while the request is still the current request.
   * @param request the ending request
   */
  default void preDestroy(IRequest request)
  {
  }

  /**
   * Called after the request has been removed from the thread.
   * @param request the ended request
   */
  default void postDestroy(IRequest request)
  {
  }

  /**
   * Registers the listener at the request the current thread works on. Without a current request
   * nothing is registered.
   * @param listener the listener to tell when the current request ends
   */
  static void register(IRequestLifecycleListener listener)
  {
    if (IRequest.current() instanceof IContextRequest request)
    {
      request.addRequestLifecycleListener(listener);
    }
  }
}
