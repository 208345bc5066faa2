package ch.veltavan.ivy.java.config.index;

/**
 * A field read from an index. type() is the raw class, while genericType() keeps type arguments
 * such as List<String>.
 */
public interface JavaField extends JavaAnnotatable {

  /**
   * @return name of the field
   */
  String name();

  /**
   * @return the type of this field
   */
  JavaClassInfo type();

  /**
   * @return the generic type of the field
   */
  JavaType genericType();

}
