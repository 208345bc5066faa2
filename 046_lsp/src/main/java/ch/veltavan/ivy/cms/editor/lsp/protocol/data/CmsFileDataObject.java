/*
 * Describes a FILE content object whose per-language values are strings, plus the file's
 * extension. It is built only through the nested builder. Its equality and hash add the extension
 * to the uri, type and values checks inherited from CmsValueDataObject.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.cm.ContentObjectType;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CmsFileDataObject extends CmsValueDataObject<String>
{
  private final String fileExtension;

  public static class Builder extends CmsValueDataObject.Builder<Builder, String>
  {
    private String fileExtension;

    public Builder fileExtension(String fileExtension)
    {
      this.fileExtension = fileExtension;
      return this;
    }

    @Override
    public CmsFileDataObject build()
    {
      // An extension never set on the builder becomes null here, which equals and hashCode treat
      // as an ordinary value.
      return new CmsFileDataObject(uri, values, fileExtension);
    }

  }

  private CmsFileDataObject(String uri, Map<String, String> values, String fileExtension)
  {
    super(uri, ContentObjectType.FILE, values);
    this.fileExtension = fileExtension;
  }

  public String getFileExtension()
  {
    return fileExtension;
  }

  public static Builder builder()
  {
    return new Builder();
  }

  @Override
  public int hashCode()
  {
    // Seed 23 sets it apart from the 25 and 27 used by the other file objects.
    return new HashCodeBuilder(23, 37).appendSuper(super.hashCode()).append(fileExtension).toHashCode();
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
    var other = (CmsFileDataObject) obj;
    return new EqualsBuilder().appendSuper(super.equals(obj)).append(fileExtension, other.fileExtension).isEquals();
  }

}
