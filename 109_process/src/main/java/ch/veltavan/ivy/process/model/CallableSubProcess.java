package ch.veltavan.ivy.process.model;

/**
 * A callable sub process.
 */
public interface CallableSubProcess extends Process {
  
}
