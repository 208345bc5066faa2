/*
 * Describes a FILE content object whose per-language values are Booleans rather than file
 * contents, together with the file extension and MIME type. Instances come only from the nested
 * builder. That builder gathers uri and values through the inherited setters and sets the two file
 * fields here. Equality and hashing extend the superclass checks with both strings.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.cm.ContentObjectType;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CmsDataFileDataObject extends CmsValueDataObject<Boolean>
{
  private final String fileExtension;
  private final String mimeType;

  public static class Builder extends CmsValueDataObject.Builder<Builder, Boolean>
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
    public CmsDataFileDataObject build()
    {
      // Fields never set on the builder reach the constructor as null; uri and values are the
      // protected fields filled by the inherited setters.
      return new CmsDataFileDataObject(uri, values, fileExtension, mimeType);
    }

  }

  private CmsDataFileDataObject(String uri, Map<String, Boolean> values, String fileExtension, String mimeType)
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
    // Seed 25 differs from the other file objects; the superclass hash of uri, type and values
    // comes first, then extension and mime type.
    return new HashCodeBuilder(25, 37).appendSuper(super.hashCode())
      .append(fileExtension)
      .append(mimeType)
      .toHashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Comparing exact classes keeps this from equalling a CmsReadFileDataObject or
    // CmsFileDataObject with the same uri, even though all of them use the FILE type.
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    var other = (CmsDataFileDataObject) obj;
    return new EqualsBuilder().appendSuper(super.equals(obj))
      .append(fileExtension, other.fileExtension)
      .append(mimeType, other.mimeType)
      .isEquals();
  }

}
