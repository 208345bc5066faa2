/*
 * Describes a FILE content object that maps each language key to a URI, together with the file's
 * extension and MIME type. Callers fill uri and values through the inherited builder setters and
 * the two file fields through this builder. build then hands all four to the private constructor,
 * which fixes the type to FILE. Equality and hashing add both strings to the superclass checks.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.cm.ContentObjectType;

import java.net.URI;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CmsReadFileDataObject extends CmsValueDataObject<URI>
{
  private final String fileExtension;
  private final String mimeType;

  public static class Builder extends CmsValueDataObject.Builder<Builder, URI>
  {
    private String fileExtension;
    private String mimeType;

    public Builder fileExtension(String fileExtension)
    {
      this.fileExtension = fileExtension;
      return this;
    }

    public Builder mimeType(String mimeType)
    {
      this.mimeType = mimeType;
      return this;
    }

    @Override
    public CmsReadFileDataObject build()
    {
      return new CmsReadFileDataObject(uri, values, fileExtension, mimeType);
    }

  }

  /**
   * Private, so the builder is the only way to create one; the type passed up is always FILE
   * whatever the values hold.
   */
  private CmsReadFileDataObject(String uri, Map<String, URI> values, String fileExtension, String mimeType)
  {
    super(uri, ContentObjectType.FILE, values);
    this.fileExtension = fileExtension;
    this.mimeType = mimeType;
  }

  public String getFileExtension()
  {
    return fileExtension;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  public static Builder builder()
  {
    return new Builder();
  }

  @Override
  public int hashCode()
  {
    // Seed 27 differs from the sibling file types. The extension is combined with the superclass
    // hash of uri, type and values, followed by the mime type.
    return new HashCodeBuilder(27, 37).appendSuper(super.hashCode()).append(fileExtension).append(mimeType).toHashCode();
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
    var other = (CmsReadFileDataObject) obj;
    // Equal only if the class matches exactly and uri, type, values, extension and mime type all
    // match, with two null strings counting as equal.
    return new EqualsBuilder().appendSuper(super.equals(obj)).append(fileExtension, other.fileExtension).append(mimeType, other.mimeType).isEquals();
  }

}
