package ch.veltavan.di.restricted;

/**
 * Helpers around dependency injection.
 */
public final class DiUtil {

  private DiUtil() {
  }

  /**
   * Checks whether the class itself (not a superclass) is annotated as singleton with
   * javax.inject, jakarta.inject or Guice's own singleton annotation.
   *
   * @param clazz the class to check
   * @return <code>true</code> if the class carries a singleton annotation
   */
  public static boolean hasSingletonAnnotation(Class<?> clazz) {
    return clazz.isAnnotationPresent(javax.inject.Singleton.class)
            || clazz.isAnnotationPresent(jakarta.inject.Singleton.class)
            || clazz.isAnnotationPresent(com.google.inject.Singleton.class);
  }
}
