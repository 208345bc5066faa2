package ch.veltavan.ivy.java.config.index;

/**
 * Implemented by class, method and field infos. The annotations include those inherited from
 * parent types.
 */
public interface JavaAnnotatable {

  /**
   * All annotations of this element including inherited from parent types
   *
   * @return all annotations
   */
  JavaAnnotations annotations();

}
