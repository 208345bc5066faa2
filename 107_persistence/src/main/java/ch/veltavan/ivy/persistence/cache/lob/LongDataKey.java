/*
 * Identifies one long field of one persistent object by the object's key and the field name, and
 * serves as the map key of the long value caches.
 */
package ch.veltavan.ivy.persistence.cache.lob;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class LongDataKey implements Comparable<LongDataKey>
{
  private final Object objectKey;
  private final String fieldName;  
 
  public LongDataKey(Object objectKey, String fieldName)
  {
    this.objectKey = objectKey;
    this.fieldName = fieldName;
  }
  
  public String getFieldName()
  {
    return fieldName;
  }
  
  public Object getObjectKey()
  {
    return objectKey;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    // Only an exact LongDataKey can be equal. Both parts may be null, since EqualsBuilder treats
    // two nulls as equal.
    if ((obj == null) || (obj.getClass() != LongDataKey.class)) {
      return false;
    }
        
    LongDataKey other = (LongDataKey)obj;
    return new EqualsBuilder()
      .append(objectKey, other.objectKey)
      .append(fieldName, other.fieldName)
      .isEquals();
  }
  
  @Override
  public int hashCode()
  {
    // Built from the same two parts as equals, so equal keys share a hash code.
    return new HashCodeBuilder()
      .append(objectKey)
      .append(fieldName)
      .toHashCode();
  }
  
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append(this.getClass().getSimpleName());
    buffer.append("(key=");
    buffer.append(this.objectKey);
    buffer.append(", field=");
    buffer.append(this.fieldName);
    buffer.append(")");
    return buffer.toString();
  }

  @Override
  public int compareTo(LongDataKey o)
  {
    // When both object keys are comparable, the object key orders first and the field name breaks
    // ties. For example, object keys 3 and 5 order by those keys alone, whatever the fields are.
    if (objectKey instanceof Comparable && o.objectKey instanceof Comparable)
    {
      int result = ((Comparable)objectKey).compareTo(o.objectKey);
      if (result != 0)
      {
        return result;
      }
      return fieldName.compareTo(o.fieldName);
    }
    
    // Object keys that are not comparable but are equal fall back to ordering by field name.
    if (objectKey.equals(o.objectKey))
    {
      return fieldName.compareTo(o.fieldName);
    }
    return -1;
  }

}
