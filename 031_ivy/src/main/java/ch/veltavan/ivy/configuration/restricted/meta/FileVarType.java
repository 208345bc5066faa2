/*
 * Variable type for a setting stored in a file, identified by its file extension.
 */
package ch.veltavan.ivy.configuration.restricted.meta;

import ch.veltavan.api.API;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class FileVarType extends VarType
{
  /**
   * Shared instances for json and txt; equals makes them match any other FileVarType with the same
   * trimmed extension.
   */
  public static final FileVarType JSON = new FileVarType("json");
  public static final FileVarType TXT = new FileVarType("txt");

  private final String extension;

  public FileVarType(String extension)
  {
    super(ConfigValueFormat.FILE);
    API.checkParameterNotNull(extension, "extension");
    // Trimmed, so " json " and "json" compare equal and hash alike.
    this.extension = extension.trim();
  }

  public String getExtension()
  {
    return extension;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    final FileVarType other = (FileVarType) obj;
    return new EqualsBuilder()
            .append(extension, other.extension)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), extension);
  }

}
