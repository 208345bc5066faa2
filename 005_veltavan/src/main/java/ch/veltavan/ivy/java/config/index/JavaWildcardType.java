package ch.veltavan.ivy.java.config.index;

import java.util.List;

/**
 * For "? extends Number" the upper bound is Number.
 */
public non-sealed interface JavaWildcardType extends JavaType {

  /**
   * @return the upper bounds of the wildcard
   */
  List<JavaType> upperBounds();

}
