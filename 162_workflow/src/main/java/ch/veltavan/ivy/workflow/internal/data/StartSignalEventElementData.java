/*
 * Holds, under one key, a signal code pattern string and a flag for attaching to the business
 * case. Unlike the other element types, it has no reference checkers and no field annotations; its
 * only annotation is the class-level Cache. Setters return modified clones, and equals and
 * hashCode add both fields to the superclass result.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;

@Cache(CacheAllRemoveUnusedAdvisor.class)
public class StartSignalEventElementData extends PersistentObject
{
  private String fSignalCodePattern;

  private boolean fAttachToBusinessCase;

  /**
   * id becomes the key read by getTaskStartId. The pattern is stored as given, without validation.
   */
  public StartSignalEventElementData(Long id, String signalCodePattern,
          boolean attachToBusinessCase)
  {
    super(id);
    this.fSignalCodePattern = signalCodePattern;
    this.fAttachToBusinessCase = attachToBusinessCase;
  }

  public String getSignalCodePattern()
  {
    return fSignalCodePattern;
  }

  /**
   * The receiver keeps its old pattern; only the returned clone has the new one.
   */
  public StartSignalEventElementData setSignalCodePattern(String value)
  {
    try
    {
      StartSignalEventElementData ne = (StartSignalEventElementData) clone();
      ne.fSignalCodePattern = value;
      return ne;
    }
    catch (Throwable e)
    {
      // Rethrows clone's exception without wrapping it.
      throw sneakyThrow(e);
    }
  }

  public boolean getAttachToBusinessCase()
  {
    return fAttachToBusinessCase;
  }

  public StartSignalEventElementData setAttachToBusinessCase(boolean value)
  {
    try
    {
      StartSignalEventElementData ne = (StartSignalEventElementData) clone();
      ne.fAttachToBusinessCase = value;
      return ne;
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Unboxes the key, so a null key throws NullPointerException.
   */
  public long getTaskStartId()
  {
    return (Long) this.getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // A null argument fails instanceof and yields false.
    if (obj instanceof StartSignalEventElementData)
    {
      StartSignalEventElementData other = (StartSignalEventElementData) obj;
      return new SqlEqualsBuilder().appendSuper(super.equals(obj)).append(
              fSignalCodePattern, other.fSignalCodePattern).append(
              fAttachToBusinessCase, other.fAttachToBusinessCase).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder().appendSuper(super.hashCode()).append(
            fSignalCodePattern).append(fAttachToBusinessCase).toHashCode();
  }

  /** Rethrows the given throwable unchecked, without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The erased cast lets the original throwable escape unchanged.
    throw (T) thrown;
  }
}
