/*
 * Immutable cache setting that combines a mode, a scope and two CacheArtifact values, one for the
 * group and one for the entry. Each setter copies the other three fields into a new instance, so
 * the constructor's non-null checks apply on every change. INACTIVE is the default: no caching,
 * application scope and empty artifacts at both levels.
 */
package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CacheConfig
{
  public enum Scope { SESSION, APPLICATION }
  
  public enum Mode { DO_NOT_CACHE, CACHE, INVALIDATE_CACHE }
  
  /**
   * Reuses the empty artifact for both group and entry; the scope must still be a non-null value
   * even though nothing is cached.
   */
  public static final CacheConfig INACTIVE = new CacheConfig(Mode.DO_NOT_CACHE, Scope.APPLICATION, CacheArtifact.EMPTY, CacheArtifact.EMPTY);
  
  private final Mode mode;
  private final Scope scope;
  /**
   * Group and entry are separate artifacts, each with its own name, invalidation mode and time.
   */
  private final CacheArtifact group;
  private final CacheArtifact entry;
  
  public CacheConfig(Mode mode, Scope scope, CacheArtifact group, CacheArtifact entry)
  {
    API.checkParameterNotNull(mode, "mode");
    API.checkParameterNotNull(scope, "scope");
    API.checkParameterNotNull(group, "group");
    API.checkParameterNotNull(entry, "entry");
    this.mode = mode;
    this.scope = scope;
    this.group = group;
    this.entry = entry;
  }
  
  public Mode getMode()
  {
    return mode;
  }
  
  public CacheConfig setMode(Mode mode)
  {
    return new CacheConfig(mode, this.scope, this.group, this.entry);
  }

  public Scope getScope()
  {
    return scope;
  }
  
  public CacheConfig setScope(Scope scope)
  {
    return new CacheConfig(this.mode, scope, this.group, this.entry);
  }

  public CacheArtifact getGroup()
  {
    return group;
  }

  public CacheConfig setGroup(CacheArtifact group)
  {
    return new CacheConfig(this.mode, this.scope, group, this.entry);
  }

  public CacheArtifact getEntry()
  {
    return entry;
  }

  public CacheConfig setEntry(CacheArtifact entry)
  {
    return new CacheConfig(this.mode, this.scope, this.group, entry);
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // The classes must match exactly, so subclass instances never compare equal.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    CacheConfig other = (CacheConfig) obj;
    return new EqualsBuilder()
      .append(this.mode, other.mode)
      .append(this.scope, other.scope)
      .append(this.group, other.group)
      .append(this.entry, other.entry)
      .isEquals();
  }

  /**
   * Declared final, so every subclass keeps this hash over the four fields.
   */
  @Override
  public final int hashCode()
  {
    return new HashCodeBuilder()
      .append(this.mode)
      .append(this.scope)
      .append(this.group)
      .append(this.entry)
      .toHashCode();
  }
  
  @Override
  public String toString()
  {
    return CacheConfig.class.getSimpleName()+" /mode="+mode+", /scope="+scope+", /group="+group+", /entry="+entry;
  }
}
