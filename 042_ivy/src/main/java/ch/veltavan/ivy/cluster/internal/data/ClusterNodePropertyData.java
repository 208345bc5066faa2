/*
 * Holds one name/value property of a cluster node. Its own id and the owning node's id go to
 * PersistentChildObject as key and parent key. As in the node data class, set methods return a
 * modified clone rather than changing this object. The id getters unbox the superclass keys, and
 * equals and hashCode extend the superclass results with the name and value.
 */
package ch.veltavan.ivy.cluster.internal.data;

import ch.veltavan.db.jdbc.SqlEqualsBuilder;
import ch.veltavan.db.jdbc.SqlHashCodeBuilder;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

/**
 * Immutable cluster node property data object.
 */
@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ClusterNodeData")
public class ClusterNodePropertyData extends PersistentChildObject
{
  
  private String fPropertyName;
  private String fPropertyValue;
  
  /**
   * clusterNodeId is a primitive long, so a parent id must always be supplied, while
   * clusterNodePropertyId is boxed and may be passed as null.
   */
  public ClusterNodePropertyData(Long clusterNodePropertyId, long clusterNodeId, String propertyName, String propertyValue)
  {
    super(clusterNodePropertyId, clusterNodeId);
    fPropertyName = propertyName;
    fPropertyValue = propertyValue;
  }
  
  public String getPropertyName()
  {
    return fPropertyName;
  }

  /**
   * Returns a clone carrying the new name; callers must keep the returned object, since the name
   * is written only on the copy.
   */
  public ClusterNodePropertyData setPropertyName(String propertyName)
  {
    try
    {
      ClusterNodePropertyData data = (ClusterNodePropertyData) clone();
      data.fPropertyName = propertyName;
      return data;
    }
    catch (Throwable ex)
    {
      // rethrow always throws; this throw only marks the end of the method for the compiler and
      // lets clone() failures pass unwrapped.
      throw rethrow(ex);
    }
  }

  public String getPropertyValue()
  {
    return fPropertyValue;
  }

  public ClusterNodePropertyData setPropertyValue(String propertyValue)
  {
    try
    {
      ClusterNodePropertyData data = (ClusterNodePropertyData) clone();
      data.fPropertyValue = propertyValue;
      return data;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }
  
  /**
   * Unboxing throws NullPointerException if the superclass key is null, and ClassCastException if
   * it is not a Long.
   */
  public long getClusterNodePropertyId()
  {
    return (Long) getKey();
  }
  /**
   * Reads the parent key given at construction, which is the owning cluster node's id.
   */
  public long getClusterNodeId()
  {
    return (Long) getParentKey();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    } else if (obj instanceof ClusterNodePropertyData)
    {
      ClusterNodePropertyData other = (ClusterNodePropertyData) obj;
      // Equal only when the superclass equality holds and both name and value match.
      return new SqlEqualsBuilder()
        .appendSuper(super.equals(obj))
        .append(fPropertyName, other.fPropertyName)
        .append(fPropertyValue, other.fPropertyValue)
        .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Uses the superclass hash plus the same two fields that equals compares.
    return new SqlHashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(fPropertyName)
        .append(fPropertyValue)
        .toHashCode();
   }

  /**
   * Rethrows the given throwable unchecked, without wrapping it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Same unchecked rethrow as in the node data class: T is inferred as unchecked, and the
    // original throwable is thrown without wrapping.
    throw (T) thrown;
  }
}
