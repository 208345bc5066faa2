/*
 * Generic holder pairing actual data with one extra property, with chainable setters that return
 * the same instance. Equality and hash code look only at actualData, so holders with equal data
 * but different extra properties are equal; a null actualData hashes to 119 (17 × 7).
 */
package ch.veltavan.ulc.common.widgets;

public class BaseWidgetDataBam<T, V>
{
  private V extraProperties;
  private T actualData;

  public T getActualData()
  {
    return actualData;
  }

  public BaseWidgetDataBam<T, V> setActualData(T actualData)
  {
    this.actualData = actualData;
    return this;
  }

  public BaseWidgetDataBam<T, V> setExtraProperty(V propValue)
  {
    this.extraProperties = propValue;
    return this;
  }

  public V getExtraProperty()
  {
    return this.extraProperties;
  }


  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    // Exact class match, so a subclass instance never equals a base instance.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    final BaseWidgetDataBam<T, V> other = (BaseWidgetDataBam<T, V>)obj;
    if (this.actualData != other.actualData && (this.actualData == null || !this.actualData.equals(other.actualData)))
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    int hash = 7;
    hash = 17 * hash + (this.actualData != null ? this.actualData.hashCode() : 0);
    return hash;
  }

}
