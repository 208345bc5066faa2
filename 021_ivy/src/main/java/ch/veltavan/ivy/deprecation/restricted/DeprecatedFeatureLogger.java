/*
 * Emits a WARN entry, at most once per feature and instance pair, saying that an instance uses a
 * deprecated feature. A caller builds it with the feature and instance names, may chain forRemoval
 * and message, and then calls log. The static set is shared by every logger and records which
 * pairs have already been warned about. The set keeps suppressing repeats until reset empties it.
 */
package ch.veltavan.ivy.deprecation.restricted;

import ch.veltavan.log.Logger;
import ch.veltavan.util.collections.ConcurrentHashSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Level;

public final class DeprecatedFeatureLogger {

  private static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.deprecation.feature");
  

  /**
   * Pairs already warned about, shared across all logger objects; duplicate detection relies on
   * FeatureInstance equality over both strings.
   */
  private static final ConcurrentHashSet<FeatureInstance> featureInstances = new ConcurrentHashSet<>();

  private final FeatureInstance featureInstance;
  private String message;
  private boolean forRemoval;

  public DeprecatedFeatureLogger(String feature, String instance) {
    this.featureInstance = new FeatureInstance(feature, instance);
  }

  public DeprecatedFeatureLogger forRemoval() {
    this.forRemoval = true;
    return this;
  }

  public DeprecatedFeatureLogger message(String message) {
    this.message = message;
    return this;
  }

  public void log() {
    if (shouldLog()) {
      doLog();
    }
  }

  private boolean shouldLog() {
    // The WARN check runs first, so while WARN is disabled the pair is not recorded and can still
    // be logged once WARN is enabled. A false result from add means the pair was already present,
    // and the entry is suppressed.
    if (LOGGER.isEnabledFor(Level.WARN) && featureInstances.add(featureInstance)) {
      return true;
    }
    return false;
  }

  /**
   * Example: instance "p1", feature "X", forRemoval and message "use Y" give "p1 is using the
   * deprecated X. This feature will be removed in a future version. use Y."
   */
  private void doLog() {
    var log = new StringBuilder();
    log.append(featureInstance.instance);
    log.append(" is using the deprecated ");
    log.append(featureInstance.feature);
    log.append('.');
    if (forRemoval) {
      log.append(" This feature will be removed in a future version.");
    }
    // A null or whitespace-only message adds nothing.
    if (StringUtils.isNotBlank(message)) {
      log.append(' ');
      log.append(message);
      log.append('.');
    }
    LOGGER.warn(log);
  }
  
  private static final class FeatureInstance {

    private final String feature;
    private final String instance;
    
    private FeatureInstance(String feature, String instance) {
      this.feature = feature;
      this.instance = instance;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // An exact class match is required, so subclasses never compare equal; both strings may be
      // null.
      if (obj == null || obj.getClass() != FeatureInstance.class) {
        return false;
      }
      FeatureInstance other = (FeatureInstance) obj;
      return new EqualsBuilder()
          .append(feature, other.feature)
          .append(instance, other.instance)
          .isEquals();
    }   
    
    @Override
    public int hashCode() {
      return new HashCodeBuilder()
          .append(feature)
          .append(instance)
          .toHashCode();
    }
  }
  
  /**
   * Empties the shared set, so every pair will be warned about again on its next log call.
   */
  public static void reset() {
    featureInstances.clear();
  }
}
