package ch.veltavan.ivy.deprecation.restricted;

import ch.veltavan.log.Logger;
import ch.veltavan.util.collections.ConcurrentHashSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Level;

/**
 * This class is used in order to log that a method which has been annotated with {@code @Deprecated} is used.
 * 
 * @see DeprecationLogger
 */
public final class DeprecatedMethodLogger {

  /**
   * Logger category separate from deprecated features, so method warnings can be switched on or
   * off on their own.
   */
  private static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.deprecation.api");

  /**
   * Keyed only by declaring class and signature, so forRemoval, message and insteadUseMethod are
   * not part of the key; only the first log() call for a method prints, with whatever details it
   * had.
   */
  private static final ConcurrentHashSet<Method> loggedMethods = new ConcurrentHashSet<>();

  private final Method method;
  private boolean forRemoval;
  private String message;
  private String insteadUseMethod;

  /**
   * Package-private, so instances come from DeprecationLogger.deprecatedMethod.
   */
  DeprecatedMethodLogger(Class<?> clazz, String method) {
    this.method = new Method(clazz, method);
  }

  /**
   * Marks method as for removal, i.e. this method will be removed in a future version.
   * 
   * @return self
   */
  public DeprecatedMethodLogger forRemoval() {
    forRemoval = true;
    return this;
  }

  /**
   * Sets additional information about why the API is deprecated.
   * 
   * @param message information why the API is deprecated
   * @return self
   */
  public DeprecatedMethodLogger message(String message) {
    this.message = message;
    return this;
  }
  
  /**
   * Sets additional information about which API should be used instead.
   * 
   * @param insteadUseMethod the signature of the method which should be used instead of the deprecated one
   * @return self
   */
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
    // Same order as the feature logger: nothing is recorded while WARN is disabled.
    if (LOGGER.isEnabledFor(Level.WARN) && loggedMethods.add(method)) {
      return true;
    }
    return false;
  }

  /**
   * Example output: "Method foo() of class a.B is deprecated. This method will be removed in a
   * future version. Instead use bar() method."
   */
  private void doLog() {
    var log = new StringBuilder();
    log.append("Method ");
    log.append(method.signature);
    log.append(" of class ");
    log.append(method.declaringClass.getName());
    log.append(" is deprecated.");
    if (forRemoval) {
      log.append(" This method will be removed in a future version.");
    }
    // Null or blank texts are left out, so no empty sentence is printed.
    if (StringUtils.isNotBlank(message)) {
      log.append(' ');
      log.append(message);
      log.append('.');
    }
    if (StringUtils.isNotBlank(insteadUseMethod)) {
      log.append(' ');
      log.append("Instead use ");
      log.append(insteadUseMethod);
      log.append(" method.");
    }
    LOGGER.warn(log);
  }
  
  /**
   * Private dedup key, not java.lang.reflect.Method; equality uses class identity plus the
   * signature string.
   */
  private static final class Method {

    private final Class<?> declaringClass;
    private final String signature;
    
    private Method(Class<?> declaringClass, String signature) {
      this.declaringClass = declaringClass;
      this.signature = signature;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || obj.getClass() != Method.class) {
        return false;
      }
      Method other = (Method) obj;
      return new EqualsBuilder()
          .append(declaringClass, other.declaringClass)
          .append(signature, other.signature)
          .isEquals();
    }   
    
    @Override
    public int hashCode() {
      return new HashCodeBuilder()
          .append(declaringClass)
          .append(signature)
          .toHashCode();
    }
  }
}
