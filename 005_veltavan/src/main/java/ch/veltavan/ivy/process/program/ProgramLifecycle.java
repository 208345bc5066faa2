package ch.veltavan.ivy.process.program;

/**
 * Defines methods for the start and stop lifecycle for programmable elements
 */
public interface ProgramLifecycle {

  /**
   * Starts a programmable element. Does nothing by default.
   */
  default void start() {};

  /**
   * Stops a programmable element. Does nothing by default.
   */
  default void stop() {};
}
