package ch.veltavan.ivy.java.config.index;

import java.util.List;

/**
 * For Map<String, Integer> the raw type is Map and the type arguments are [String, Integer].
 */
public non-sealed interface JavaParameterizedType extends JavaType {

  /**
   * @return the raw type of this parameterized type
   */
  JavaClassInfo rawType();

  /**
   * @return the type parameters for the generic raw type
   */
  List<JavaType> typeArguments();

}
