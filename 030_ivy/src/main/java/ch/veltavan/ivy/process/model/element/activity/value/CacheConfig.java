package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The cache configuration for a cachable activity.
 * 
 * @see ch.veltavan.ivy.process.model.element.Cachable
 */
public class CacheConfig {

  /**
   * The value scope cuts when the value is invalid.
   */
  public enum Scope {
    SESSION,
    ENVIRONMENT,
    APPLICATION;
  }

  /**
   * Caching operation mode for the running activity.
   */
  public enum Mode {
    DO_NOT_CACHE,
    CACHE,
    INVALIDATE_CACHE;
  }

  /**
   * deactivated cache configuration (default)
   */
  public static final CacheConfig INACTIVE =
    new CacheConfig(Mode.DO_NOT_CACHE, Scope.APPLICATION, CacheArtifact.EMPTY, CacheArtifact.EMPTY);
  /**
   * Immutable. Each setter copies the current parts and replaces one. For example,
   * INACTIVE.setMode(Mode.CACHE) keeps APPLICATION scope and both EMPTY artifacts, while INACTIVE
   * itself stays DO_NOT_CACHE.
   */
  private final Mode mode;
  private final Scope scope;
  private final CacheArtifact group;
  private final CacheArtifact entry;

  /**
   * All setters route through here, so none of the four parts can be null once these checks pass.
   */
  public CacheConfig(Mode mode, Scope scope, CacheArtifact group, CacheArtifact entry) {
    API.checkParameterNotNull(mode, "mode");
    API.checkParameterNotNull(scope, "scope");
    API.checkParameterNotNull(group, "group");
    API.checkParameterNotNull(entry, "entry");

    this.mode = mode;
    this.scope = scope;
    this.group = group;
    this.entry = entry;
  }

  /**
   * The cache activity mode.<br>
   * The default value is "DO_NOT_CACHE".
   * 
   * @return caching operation mode
   */
  public Mode getMode() {
    return mode;
  }

  /**
   * Sets the cache activity mode
   * @param mode the new cache mode
   * @return the new cache configuration
   */
  public CacheConfig setMode(Mode mode) {
    return new CacheConfig(mode, scope, group, entry);
  }
  
  /**
   * The cache scope for this activity.
   * The scope defines the lifetime of the cache entry.<br>
   * The default value is "APPLICATION".
   * @return cache scope
   */
  public Scope getScope() {
    return scope;
  }

  /**
   * Sets the cache scope 
   * @param scope the new scope
   * @return the new cache configuration
   */
  public CacheConfig setScope(Scope scope) {
    return new CacheConfig(mode, scope, group, entry);
  }

  /**
   * The grouping information of the current cache entry.<br>
   * This field may resemble the insert or invalidation of a cache group and the invalidation time of
   * this group
   * @return cache group config
   */
  public CacheArtifact getGroup() {
    return group;
  }
  
  /**
   * Sets the cache group
   * @param group the new cache group config
   * @return the new cache configuration
   */
  public CacheConfig setGroup(CacheArtifact group) {
    return new CacheConfig(mode, scope, group, entry);
  }

  /**
   * The specification for the cache entry.
   * @return cache entry config
   */
  public CacheArtifact getEntry() {
    return entry;
  }
  
  /**
   * Sets the cache entry config
   * @param entry the new cache entry config
   * @return the new cache configuration
   */
  public CacheConfig setEntry(CacheArtifact entry) {
    return new CacheConfig(mode, scope, group, entry);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The exact class must match, so a subclass instance never equals a CacheConfig with the same
    // four parts.
    if (obj.getClass() != this.getClass()) {
      return false;
    }
    final CacheConfig other = (CacheConfig) obj;
    return new EqualsBuilder()
            .append(mode, other.mode)
            .append(scope, other.scope)
            .append(group, other.group)
            .append(entry, other.entry)
            .isEquals();
  }

  /**
   * Uses the same four fields as equals, so equal configurations always get equal hashes.
   */
  @Override
  public final int hashCode() {
    return new HashCodeBuilder()
            .append(mode)
            .append(scope)
            .append(group)
            .append(entry)
            .toHashCode();
  }

  /**
   * Always starts with the plain CacheConfig name, even for a subclass. Group and entry print
   * through their own toString.
   */
  @Override
  public String toString() {
    return new StringBuilder()
            .append(CacheConfig.class.getSimpleName())
            .append(" /mode=").append(mode)
            .append(", /scope=").append(scope)
            .append(", /group=").append(group)
            .append(", /entry=").append(entry)
            .toString();
  }

}
