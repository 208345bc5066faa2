package ch.veltavan.ivy.log.deprecation;

/**
 * Entry point to log the use of deprecated methods and features. Each call returns a new builder;
 * the loggers themselves log each method or feature instance only once.
 */
public final class DeprecationLogger {

  public static DeprecatedFeatureLogger deprecatedFeature(String feature, String instance) {
    return new DeprecatedFeatureLogger(feature, instance);
  }

  public static DeprecatedMethodLogger deprecatedMethod(Class<?> clazz, String method) {
    return new DeprecatedMethodLogger(clazz, method);
  }

  private DeprecationLogger() {}
}
