package ch.veltavan.ivy.java.config.index;

/**
 * Has annotations() but is not a JavaAnnotatable. Its name is null when the index holds no
 * parameter names.
 */
public interface JavaParameter {

  /**
   * Name of the parameter or {@code null} if the index
   * does not contain information about this.
   *
   * @return name of the parameter
   */
  String name();

  /**
   * @return the type of this parameter
   */
  JavaClassInfo type();

  /**
   * @return the generic type of the parameter
   */
  JavaType genericType();

  /**
   * @return annotations on this parameter
   */
  JavaAnnotations annotations();

}
