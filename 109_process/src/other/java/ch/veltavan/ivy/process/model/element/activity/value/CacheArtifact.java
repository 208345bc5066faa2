/*
 * Immutable description of one cache artifact: a name expression, an invalidation mode and an
 * invalidation time expression. Each setter returns a new instance built through the constructor,
 * so the non-null checks run again on every change and an existing instance is never altered.
 * Equality and hash code cover all three fields, so two artifacts built from equal parts are
 * interchangeable as map keys.
 */
package ch.veltavan.ivy.process.model.element.activity.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CacheArtifact
{
  /**
   * EMPTY uses NONE, and the time expression is stored whichever mode is chosen.
   */
  public enum Invalidation { NONE, FIXED_TIME, LIFETIME }
    
  /**
   * Shared default with empty name and time expressions and no invalidation; because instances are
   * immutable, it can be reused freely.
   */
  public static final CacheArtifact EMPTY = new CacheArtifact(IvyScriptExpression.EMPTY, Invalidation.NONE, IvyScriptExpression.EMPTY);
  
  private final IvyScriptExpression name;
  private final Invalidation invalidation;
  private final IvyScriptExpression invalidationTime;
  
  public CacheArtifact(IvyScriptExpression cacheName, Invalidation invalidation, IvyScriptExpression invalidationTime)
  {
    API.checkParameterNotNull(cacheName, "name");
    API.checkParameterNotNull(invalidation, "invalidation");
    API.checkParameterNotNull(invalidationTime, "invalidationTime");
    this.name = cacheName;
    this.invalidation = invalidation;
    this.invalidationTime = invalidationTime;
  }

  public IvyScriptExpression getName()
  {
    return name;
  }
  
  public CacheArtifact setName(IvyScriptExpression cacheName)
  {
    return new CacheArtifact(cacheName, this.invalidation, this.invalidationTime);
  }

  public Invalidation getInvalidation()
  {
    return invalidation;
  }

  public CacheArtifact setInvalidation(Invalidation invalidation)
  {
    return new CacheArtifact(this.name, invalidation, this.invalidationTime);
  }

  public IvyScriptExpression getInvalidationTime()
  {
    return invalidationTime;
  }

  public CacheArtifact setInvalidationTime(IvyScriptExpression invalidationTime)
  {
    return new CacheArtifact(this.name, this.invalidation, invalidationTime);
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
    // The classes must match exactly, so a subclass instance is never equal to a CacheArtifact.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    CacheArtifact other = (CacheArtifact) obj;
    return new EqualsBuilder()
      .append(this.name, other.name)
      .append(this.invalidation, other.invalidation)
      .append(this.invalidationTime, other.invalidationTime)
      .isEquals();
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
      .append(this.name)
      .append(this.invalidation)
      .append(this.invalidationTime)
      .toHashCode();
  }

  @Override
  public String toString()
  {
    // Fields are joined in declaration order with " /" separators.
    return "name="+name+" /invalidation="+invalidation+" /invalidationTime="+invalidationTime;
  }
  
}
