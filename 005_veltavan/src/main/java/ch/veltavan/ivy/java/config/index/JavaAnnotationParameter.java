package ch.veltavan.ivy.java.config.index;

/**
 * A parameter as declared in the annotation definition, together with the value set where the
 * annotation is used.
 */
public interface JavaAnnotationParameter {

  /**
   * @return the name defined in the annotation definition
   */
  String name();

  /**
   * The declared type of the parameter, not the runtime type of its value.
   */
  JavaClassInfo type();

  /**
   * @param <T> expected return type
   * @return the value set on usage
   */
  <T> T value();

  /**
   * @param <T>        expected return type
   * @param enumReturn expected enum type
   * @return the enum value set on usage
   */
  <T extends Enum<T>> T enumValue(Class<T> enumReturn);

}
