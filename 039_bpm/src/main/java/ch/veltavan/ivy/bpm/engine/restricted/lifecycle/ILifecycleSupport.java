package ch.veltavan.ivy.bpm.engine.restricted.lifecycle;

/**
 * This interface is implemented by objects that have a lifecycle, starting and
 * stopping.
 */
public interface ILifecycleSupport {

  /**
   * Starts the component and its sub components, if any.
   * 
   * @throws Exception
   */
  void start() throws Exception;

  /**
   * Stops the component and its sub components, if any.
   * 
   * @throws Exception
   */
  void stop() throws Exception;

}
