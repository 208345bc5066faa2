/*
 * Base of the content objects the CMS editor exchanges: each holds a uri and a ContentObjectType
 * fixed at construction. A generic self-typed builder lets subclass builders chain the uri setter
 * and still return their own type. Equality compares exact class, type and uri.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.cm.ContentObjectType;

import com.fasterxml.jackson.annotation.JsonSubTypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Lists the folder and value branches for Jackson; the value branch lists its own concrete
 * subtypes on CmsValueDataObject.
 */
@JsonSubTypes({
  @JsonSubTypes.Type(CmsFolderDataObject.class),
  @JsonSubTypes.Type(CmsValueDataObject.class)
})
public abstract class CmsDataObject
{
  private final String uri;
  private final ContentObjectType type;

  protected CmsDataObject(String uri, ContentObjectType type)
  {
    this.uri = uri;
    this.type = type;
  }

  public String getUri()
  {
    return uri;
  }

  public ContentObjectType getType()
  {
    return type;
  }

  public static abstract class Builder<B extends Builder<B>>
  {
    protected String uri;

    public B uri(String uri)
    {
      this.uri = uri;
      // Unchecked cast to the subclass builder type B; it holds as long as each subclass declares
      // itself as B, as CmsStringDataObject.Builder does.
      return (B) this;
    }

    public abstract CmsDataObject build();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(17, 37)
      .append(type)
      .append(uri)
      .toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // getClass rather than instanceof, so objects of two different subclasses are never equal even
    // with the same uri and type.
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    var other = (CmsDataObject) obj;
    return new EqualsBuilder().append(type, other.type)
      .append(uri, other.uri)
      .isEquals();
  }

}
