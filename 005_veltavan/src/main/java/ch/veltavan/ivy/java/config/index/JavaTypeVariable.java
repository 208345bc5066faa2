package ch.veltavan.ivy.java.config.index;

import java.util.List;

/**
 * For "T extends Number & Comparable<T>" the bounds are [Number, Comparable<T>].
 */
public non-sealed interface JavaTypeVariable extends JavaType {

  /**
   * @return the bounds for the generic type variable
   */
  List<JavaType> bounds();

}
