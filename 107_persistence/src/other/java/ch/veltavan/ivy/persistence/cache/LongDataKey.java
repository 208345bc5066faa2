/*
 * Identifies one long value by the owning object's key and a field name, for use as a hash key and
 * a sort key. Equality and the hash code combine both parts, so the same field of the same object
 * always matches one key, and toString shows both for logs.
 */
package ch.veltavan.ivy.persistence.cache;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class LongDataKey implements Comparable<LongDataKey>
{
  private Object objectKey;
  private String fieldName;

  public String getFieldName()
  {
    return fieldName;
  }

  public Object getObjectKey()
  {
    return objectKey;
  }

  public LongDataKey(Object _objectKey, String _fieldName)
  {
    assert (_objectKey != null) : "Parameter _objectKey must not be null";
    assert (_fieldName != null) : "Parameter _fieldName must not be null";
    this.objectKey = _objectKey;
    this.fieldName = _fieldName;
  }

  @Override
  public boolean equals(Object obj)
  {
    // The instanceof test also returns false when obj is null.
    if (!(obj instanceof LongDataKey))
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    LongDataKey other = (LongDataKey) obj;
    return new EqualsBuilder().append(objectKey, other.objectKey).append(fieldName,
            other.fieldName).isEquals();
  }

  @Override
  public int hashCode()
  {
    // Built from the same two fields as equals, so equal keys always hash alike.
    return new HashCodeBuilder().append(objectKey).append(fieldName).toHashCode();
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(getClass().getSimpleName());
    buffer.append("(key=");
    buffer.append(objectKey);
    buffer.append(", field=");
    buffer.append(fieldName);
    buffer.append(")");
    return buffer.toString();
  }

  @Override
  public int compareTo(final LongDataKey o)
  {
    // When both object keys are Comparable, the object key decides first and the field name breaks
    // ties; for example, (5,"b") against (5,"a") gives a positive result.
    if (objectKey instanceof Comparable && o.objectKey instanceof Comparable)
    {
      int result = ((Comparable) objectKey).compareTo(o.objectKey);
      if (result != 0)
      {
        return result;
      }
      return fieldName.compareTo(o.fieldName);
    }
    else
    {
      // When either object key is not Comparable, equal keys are ordered by field name and unequal
      // keys always give -1, whichever key is the receiver.
      if (objectKey.equals(o.objectKey))
      {
        return fieldName.compareTo(o.fieldName);
      }
      else
      {
        return -1;
      }
    }
  }
}
