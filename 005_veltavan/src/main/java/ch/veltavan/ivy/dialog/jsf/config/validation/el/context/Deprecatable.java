package ch.veltavan.ivy.dialog.jsf.config.validation.el.context;

/**
 * Interface to mark artifacts as deprecated
 */
public interface Deprecatable {

  /**
   * True when the artifact is deprecated; ManagedBean takes this from its type.
   */
  boolean deprecated();
  
}
