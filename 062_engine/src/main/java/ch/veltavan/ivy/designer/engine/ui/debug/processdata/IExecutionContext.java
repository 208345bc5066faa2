package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

/**
 * Lets a caller run a change, such as a field write, inside a given context.
 */
public interface IExecutionContext {

  /**
   * execute some work in a context
   * @param runnable
   */
  void executeInContext(Runnable runnable);
}
