package ch.veltavan.ivy.process.beans;

/**
 * Manages the lifecycle of the threads started within your {@link ProcessStartEventBean}.
 * The lifecycle of the {@link #boundToEventLifecycle(Runnable) bound} {@link Runnable}s 
 * are managed by the engine.
 */
public interface IEventBeanThreads
{
  /**
   * Will bind the given {@link Runnable} to the lifecycle of the current {@link IProcessStartEventBean}.
   * This means that the running runnable will gracefully be terminated with the interrupt method when the 
   * bean is stopped.
   * 
   * @param runnable that must react on the interrupted {@link Thread} state to stop as quick as possible 
   */
  void boundToEventLifecycle(Runnable runnable);
}
