/*
 * Stores the intermediate event bean settings of one task start as a persistent value keyed by the
 * task start id given to the superclass. The three fields are fixed at construction. Each setter
 * returns a modified clone and leaves the receiver unchanged, while equals and hashCode cover the
 * superclass result plus all three fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;

@Cache(CacheAllRemoveUnusedAdvisor.class)
public class IntermediateEventElementData extends PersistentObject
{
  private String fIntermediateEventBeanClassName;
  private String fIntermediateEventBeanConfig;
  /**
   * Primitive flag, so it is false rather than null when not set, and equals compares it alongside
   * the two strings.
   */
  private boolean fIsIntermediateEventBeanEnabled;

  /**
   * The task start id becomes the persistent key; the class name and config strings are stored as
   * given, with no check that the class exists or the config can be read.
   */
  public IntermediateEventElementData(Long taskStartId, String intermediateEventBeanClassName, String intermediateEventBeanConfig, boolean isIntermediateEventBeanEnabled)
  {
    super(taskStartId);
    fIntermediateEventBeanClassName = intermediateEventBeanClassName;
    fIntermediateEventBeanConfig = intermediateEventBeanConfig;
    fIsIntermediateEventBeanEnabled = isIntermediateEventBeanEnabled;
  }

  public String getIntermediateEventBeanClassName()
  {
    return fIntermediateEventBeanClassName;
  }

  /**
   * Returns a clone carrying the new class name; the receiver keeps its old value, so only the
   * result holds the change.
   */
  public IntermediateEventElementData setIntermediateEventBeanClassName(String intermediateEventBeanClassName)
  {
    try
    {
      IntermediateEventElementData data = (IntermediateEventElementData) clone();
      data.fIntermediateEventBeanClassName = intermediateEventBeanClassName;
      return data;
    }
    catch (Throwable e)
    {
      // Clone failures pass through rethrow unwrapped, as in the other setters.
      throw rethrow(e);
    }
  }

  public String getIntermediateEventBeanConfig()
  {
    return fIntermediateEventBeanConfig;
  }

  public IntermediateEventElementData setIntermediateEventBeanConfig(String intermediateEventBeanConfig)
  {
    try
    {
      IntermediateEventElementData data = (IntermediateEventElementData) clone();
      data.fIntermediateEventBeanConfig = intermediateEventBeanConfig;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public boolean getIsIntermediateEventBeanEnabled()
  {
    return fIsIntermediateEventBeanEnabled;
  }

  public IntermediateEventElementData setIsIntermediateEventBeanEnabled(boolean isIntermediateEventBeanEnabled)
  {
    try
    {
      IntermediateEventElementData data = (IntermediateEventElementData) clone();
      data.fIsIntermediateEventBeanEnabled = isIntermediateEventBeanEnabled;
      return data;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Unboxes the superclass key; a null key throws NullPointerException and a key that is not a
   * Long throws ClassCastException.
   */
  public long getTaskStartId()
  {
    return (Long) getKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof IntermediateEventElementData)
    {
      IntermediateEventElementData other = (IntermediateEventElementData) obj;
      // Compares all three fields after the superclass result; hashCode below must list the same
      // fields to stay consistent.
      return new SqlEqualsBuilder()
          .appendSuper(super.equals(obj))
          .append(fIntermediateEventBeanClassName, other.fIntermediateEventBeanClassName)
          .append(fIntermediateEventBeanConfig, other.fIntermediateEventBeanConfig)
          .append(fIsIntermediateEventBeanEnabled, other.fIsIntermediateEventBeanEnabled)
          .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new SqlHashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(fIntermediateEventBeanClassName)
        .append(fIntermediateEventBeanConfig)
        .append(fIsIntermediateEventBeanEnabled)
        .toHashCode();
  }

  /** Rethrows any throwable unchecked, without wrapping it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The erased cast rethrows the original throwable unchanged and without a throws declaration
    // at the call site.
    throw (T) thrown;
  }

}
