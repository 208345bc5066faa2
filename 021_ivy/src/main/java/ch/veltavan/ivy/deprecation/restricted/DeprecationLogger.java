/*
 * Static entry points that return a fresh builder for a feature or method deprecation warning; the
 * class cannot be instantiated.
 */
package ch.veltavan.ivy.deprecation.restricted;

public final class DeprecationLogger {
  
  public static DeprecatedFeatureLogger deprecatedFeature(String feature, String instance) {
    return new DeprecatedFeatureLogger(feature, instance);
  }
  
  public static DeprecatedMethodLogger deprecatedMethod(Class<?> clazz, String method) {
    return new DeprecatedMethodLogger(clazz, method);
  }
  
  private DeprecationLogger() {}
}
