/*
 * Logs a warning the first time a given feature and instance pair is reported as using a
 * deprecated feature. A caller creates the logger with the pair, can chain forRemoval and message,
 * and then calls log. The pair goes into a static set that every instance and thread shares, so
 * later calls for the same pair log nothing. Calling reset clears the set, and each pair can then
 * warn once more.
 */
package ch.veltavan.ivy.log.deprecation;

import ch.veltavan.log.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Level;

public final class DeprecatedFeatureLogger {

  private static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.deprecation.feature");
  /**
   * Concurrent key set of the pairs that have already been warned about. Its add call is atomic,
   * so when two threads race on the same pair, only one of them gets true and logs.
   */
  private static final Set<FeatureInstance> featureInstances = ConcurrentHashMap.newKeySet();

  private final FeatureInstance featureInstance;
  private String message;
  private boolean forRemoval;

  public DeprecatedFeatureLogger(String feature, String instance) {
    featureInstance = new FeatureInstance(feature, instance);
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
    // The level is checked before the pair is recorded. While WARN is disabled nothing is stored,
    // so the pair can still warn once after WARN is enabled.
    if (LOGGER.isEnabledFor(Level.WARN) && featureInstances.add(featureInstance)) {
      return true;
    }
    return false;
  }

  private void doLog() {
    var log = new StringBuilder();
    log.append(featureInstance.instance);
    log.append(" is using the deprecated ");
    log.append(featureInstance.feature);
    log.append('.');
    if (forRemoval) {
      log.append(" This feature will be removed in a future version.");
    }
    // Example: instance "p1", feature "X", forRemoval and message "Use Y" give "p1 is using the
    // deprecated X. This feature will be removed in a future version. Use Y.". A null or blank
    // message adds nothing.
    if (StringUtils.isNotBlank(this.message)) {
      log.append(' ');
      log.append(this.message);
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
      // The exact class check admits only FeatureInstance. Null fields are allowed, and two null
      // fields compare as equal.
      if (obj == null || obj.getClass() != FeatureInstance.class) {
        return false;
      }
      var other = (FeatureInstance) obj;
      return new EqualsBuilder().append(this.feature, other.feature).append(this.instance, other.instance)
          .isEquals();
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder().append(feature).append(instance).toHashCode();
    }
  }

  /**
   * Forgets every recorded pair, so each one can log again.
   */
  public static void reset() {
    featureInstances.clear();
  }
}
