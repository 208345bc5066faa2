package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Definition of cache invalidation
 */
public class CacheArtifact {

  /**
   * Different cache invalidation types.
   */
  public enum Invalidation {
    /**
     * invalidated immediately after executing the query.
     */
    NONE,
    /**
     * invalidation after a fixed time for a cache group.
     */
    FIXED_TIME,
    /**
     * invalidation after a configured time of idle lifetime for a cache entry.
     */
    LIFETIME;
  }
  
  /**
   * Default cache value.
   */
  public static final CacheArtifact EMPTY = 
          new CacheArtifact(IvyScriptExpression.EMPTY, Invalidation.NONE, IvyScriptExpression.EMPTY);

  /**
   * All fields are final. Each setter returns a new artifact and leaves this one unchanged, so
   * callers must keep the returned value.
   */
  private final IvyScriptExpression name;
  private final Invalidation invalidation;
  private final IvyScriptExpression invalidationTime;
  
  /**
   * Every setter builds through this constructor, so the null checks also apply to setter
   * arguments. EMPTY uses IvyScriptExpression.EMPTY for both name and time, with NONE.
   */
  public CacheArtifact(
          IvyScriptExpression name,
          Invalidation invalidation,
          IvyScriptExpression invalidationTime) {
    
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(invalidation, "invalidation");
    API.checkParameterNotNull(invalidationTime, "invalidationTime");
    
    this.name = name;
    this.invalidation = invalidation;
    this.invalidationTime = invalidationTime;
  }
  
  /**
   * The name where the value will be cached into. The name may either define the cache entry name or can
   * define the group in which the entry is contained.
   * @return cache name definition
   */
  public IvyScriptExpression getName() {
    return name;
  }
  
  /**
   * Sets the name where the value will be cached into
   * @param name the new name
   * @return new artifact
   */
  public CacheArtifact setName(IvyScriptExpression name) {
    // Keeps the invalidation type and time of this artifact and replaces only the name.
    return new CacheArtifact(name, invalidation, invalidationTime);
  }

  /**
   * The invalidation type.<br>
   * The {@link Invalidation} enum defines which invalidation method should be used.<br>
   * The invalidation time is interpreted as: <br>
   * <ul>
   * <li> lifetime of entry
   * <li> fixed time of entry lifetime
   * <li> never
   * </ul>
   * @see CacheArtifact#getInvalidationTime()
   * @return invalidation type
   */
  public Invalidation getInvalidation() {
    return invalidation;
  }
  
  /**
   * Sets the invalidation strategy.
   * @param invalidation the new invalidation
   * @return the new artifact
   */
  public CacheArtifact setInvalidation(Invalidation invalidation) {
    return new CacheArtifact(name, invalidation, invalidationTime);
  }
  
  /**
   * The time frame when the cache invalidation should take place.<br>
   * The {@link Invalidation} defines how the value should be interpreted.<br>
   * The following rules applies:<br>
   * <ul>
   * <li> The invalidation time is ignored if no invlidation is defined
   * <li> The invalidation time holds the seconds to idle on the entry.
   * <li> The invalidation time holds the fixed point of time when the entry will be removed from the cache.
   * </ul>
   * @see CacheArtifact#getInvalidation() 
   * @return invalidation time threshold
   */
  public IvyScriptExpression getInvalidationTime() {
    return invalidationTime;
  }

  /**
   * Sets the invalidation time
   * @param invalidationTime the new invalidation time
   * @return the new artifact
   * @see CacheArtifact#getInvalidation()
   */
  public CacheArtifact setInvalidationTime(IvyScriptExpression invalidationTime) {
    return new CacheArtifact(name, invalidation, invalidationTime);
  }

  /**
   * The exact class must match, so a subclass instance never equals a plain CacheArtifact, even
   * with the same three fields.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }
    CacheArtifact other = (CacheArtifact) obj;
    return new EqualsBuilder()
            .append(this.name, other.name)
            .append(this.invalidation, other.invalidation)
            .append(this.invalidationTime, other.invalidationTime)
            .isEquals();
  }

  /**
   * Built from the same three fields as equals, so equal artifacts get equal hashes and can serve
   * as map keys.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(name)
            .append(invalidation)
            .append(invalidationTime)
            .toHashCode();
  }
  
  /**
   * The output has the form "name=<name> /invalidation=<type> /invalidationTime=<time>". For EMPTY
   * the middle part reads "/invalidation=NONE".
   */
  @Override
  public String toString() {
    return new StringBuilder()
            .append("name=").append(name)
            .append(" /invalidation=").append(invalidation)
            .append(" /invalidationTime=").append(invalidationTime)
            .toString();
  }

}
