/*
 * Logs a warning the first time a given class and method signature is reported as deprecated. Code
 * in this package creates the logger, can chain forRemoval, message and insteadUseMethod, and then
 * calls log. The class and signature pair goes into a static set that every instance and thread
 * shares, so repeated calls for the same method log nothing. No method in this class ever clears
 * that set.
 */
package ch.veltavan.ivy.log.deprecation;

import ch.veltavan.log.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Level;

public final class DeprecatedMethodLogger {

  private static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.deprecation.api");
  /**
   * Concurrent key set of the methods that have already been warned about. Its atomic add lets
   * only one racing caller per method produce the warning.
   */
  private static final Set<Method> loggedMethods = ConcurrentHashMap.newKeySet();

  private final Method method;
  private boolean forRemoval;
  private String message;
  private String insteadUseMethod;

  DeprecatedMethodLogger(Class<?> deprecatedClass, String methodSignature) {
    this.method = new Method(deprecatedClass, methodSignature);
  }

  public DeprecatedMethodLogger forRemoval() {
    this.forRemoval = true;
    return this;
  }

  public DeprecatedMethodLogger message(String message) {
    this.message = message;
    return this;
  }

  public DeprecatedMethodLogger insteadUseMethod(String insteadUseMethod) {
    this.insteadUseMethod = insteadUseMethod;
    return this;
  }

  public void log() {
    if (shouldLog()) {
      doLog();
    }
  }

  private boolean shouldLog() {
    // WARN is checked before the method is recorded, so a disabled level leaves the method free to
    // warn later.
    if (LOGGER.isEnabledFor(Level.WARN) && loggedMethods.add(this.method)) {
      return true;
    }
    return false;
  }

  private void doLog() {
    var log = new StringBuilder();
    log.append("Method ");
    log.append(this.method.signature);
    log.append(" of class ");
    log.append(this.method.declaringClass.getName());
    log.append(" is deprecated.");
    if (forRemoval) {
      log.append(" This method will be removed in a future version.");
    }
    // Example: signature "foo()" on class a.B with insteadUseMethod "bar()" gives "Method foo() of
    // class a.B is deprecated. Instead use bar() method.". Each optional part is skipped when its
    // text is null or blank.
    if (StringUtils.isNotBlank(this.message)) {
      log.append(' ');
      log.append(this.message);
      log.append('.');
    }
    if (StringUtils.isNotBlank(this.insteadUseMethod)) {
      log.append(' ');
      log.append("Instead use ");
      log.append(this.insteadUseMethod);
      log.append(" method.");
    }
    LOGGER.warn(log);
  }

  private static final class Method {

    private final Class<?> declaringClass;
    private final String signature;

    private Method(Class<?> declaringClass, String signature) {
      this.declaringClass = declaringClass;
      this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != Method.class) {
        return false;
      }
      var other = (Method) o;
      // Class objects compare by identity, so the same class loaded by two class loaders counts as
      // two separate methods.
      return new EqualsBuilder().append(this.declaringClass, other.declaringClass)
          .append(signature, other.signature).isEquals();
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder()
          .append(this.declaringClass)
          .append(signature).toHashCode();
    }
  }
}
