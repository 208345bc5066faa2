/*
 * Records one extension of an extension point by bundle name and class name, together with either
 * its created instance or the exception that creating it raised. Exactly one of the two is set,
 * because each constructor checks its own argument for null and leaves the other field null.
 * Identity is the pair of names only, so two definitions for the same class in the same bundle are
 * equal whatever instance or error they hold.
 */
package ch.veltavan.ivy.extension.internal;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("rawtypes")
public final class IvyExtensionDefinition<T> {

  private final String className;
  private final String bundleName;
  private final T instance;
  private final Exception error;

  public IvyExtensionDefinition(String bundleName, String className, T instance) {
    API.checkParameterNotEmpty(bundleName, "bundleName");
    API.checkParameterNotEmpty(className, "className");
    API.checkParameterNotNull(instance, "instance");

    this.bundleName = bundleName;
    this.className = className;
    this.instance = instance;
    this.error = null;
  }

  public IvyExtensionDefinition(String bundleName, String className, Exception error) {
    API.checkParameterNotEmpty(bundleName, "bundleName");
    API.checkParameterNotEmpty(className, "className");
    API.checkParameterNotNull(error, "error");

    this.bundleName = bundleName;
    this.className = className;
    this.error = error;
    this.instance = null;
  }

  /**
   * Returns the instance, or rethrows the stored creation error, so every caller sees the same
   * failure that occurred when the extension was loaded.
   */
  @SuppressWarnings("unchecked")
  T getExtension() throws Exception {
    if (instance != null) {
      return instance;
    }
    throw error;
  }

  public String getExtensionClassName() {
    return className;
  }

  public String getExtensionBundleName() {
    return bundleName;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(className)
            .append(bundleName)
            .toHashCode();
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object obj) {
    if ((this == obj)) {
      return true;
    }
    if (!(obj instanceof IvyExtensionDefinition)) {
      return false;
    }
    var other = (IvyExtensionDefinition<T>) obj;
    return new EqualsBuilder()
            .append(this.className, other.className)
            .append(this.bundleName, other.bundleName)
            .isEquals();
  }
}
