package ch.veltavan.ivy.java.config.index;

/**
 * For T[] the component type is T, and for List<String>[] it is List<String>.
 */
public non-sealed interface JavaGenericArrayType extends JavaType {

  /**
   * @return the component type of this array
   */
  JavaType componentType();
}
