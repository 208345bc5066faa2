/*
 * Middle layer for content objects carrying a map from a string key to a value of type V, which
 * each concrete subclass fixes. Its builder adds a values setter on top of the uri setter. Its
 * equals and hashCode extend the base uri and type checks with the map, compared by content.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.cm.ContentObjectType;

import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Jackson subtypes for the value branch; each concrete value object type in this package is listed
 * here.
 */
@JsonSubTypes({
  @JsonSubTypes.Type(CmsStringDataObject.class),
  @JsonSubTypes.Type(CmsFileDataObject.class),
  @JsonSubTypes.Type(CmsDataFileDataObject.class),
  @JsonSubTypes.Type(CmsReadFileDataObject.class)
})
public abstract class CmsValueDataObject<V> extends CmsDataObject
{
  private final Map<String, V> values;

  protected CmsValueDataObject(String uri, ContentObjectType type, Map<String, V> values)
  {
    super(uri, type);
    this.values = values;
  }

  public Map<String, V> getValues()
  {
    return values;
  }

  public static abstract class Builder<B extends Builder<B, V>, V> extends CmsDataObject.Builder<B>
  {
    protected Map<String, V> values;

    public B values(Map<String, V> values)
    {
      this.values = values;
      // Same unchecked self-type cast as the base builder, so values and uri can be chained in
      // either order.
      return (B) this;
    }
  }

  @Override
  public int hashCode()
  {
    // Seed 17 matches the base class; the map's own hashCode is mixed in after the uri and type
    // hash.
    return new HashCodeBuilder(17, 37)
      .appendSuper(super.hashCode())
      .append(values)
      .toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    var other = (CmsValueDataObject<?>) obj;
    // Map equality is by entries, so two objects with equal keys and values match regardless of
    // map implementation or iteration order.
    return new EqualsBuilder().appendSuper(super.equals(other))
      .append(values, other.values)
      .isEquals();
  }

}
