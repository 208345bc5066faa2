/*
 * An immutable pair of a Mappings value and a code string. The set methods return new instances
 * instead of changing this one, and equals and hashCode both use the two fields.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.ivy.process.model.element.value.Mappings;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class MappingCode
{
  public static final MappingCode EMPTY = new MappingCode();

  private final Mappings mapping;
  private final String code;

  public static MappingCode mapOnly(String left, String right)
  {
    return new MappingCode(Mappings.single(left, right));
  }

  public MappingCode()
  {
    this("");
  }

  public MappingCode(String code)
  {
    this(new Mappings(), code);
  }

  public MappingCode(Mappings mapping)
  {
    this(mapping, "");
  }

  public MappingCode(Mappings mapping, String code)
  {
    this.mapping = mapping;
    // A null code is stored as the empty string, so getCode, isEmpty and equals never see null for
    // it; the mapping is stored as passed.
    this.code = nullToEmpty(code);
  }

  private String nullToEmpty(String value)
  {
    return value == null ? "" : value;
  }

  public Mappings getMappings()
  {
    return mapping;
  }

  public MappingCode setMappings(Mappings newMapping)
  {
    // Copies the current code into a new instance and leaves this one unchanged, so callers must
    // keep the returned value.
    return new MappingCode(newMapping, getCode());
  }

  public String getCode()
  {
    return code;
  }

  public MappingCode setCode(String newCode)
  {
    return new MappingCode(getMappings(), newCode);
  }

  public boolean isEmpty()
  {
    // Empty only when both parts are empty, so a code of "x" with no mappings is not empty.
    if (mapping.isEmpty() && code.isEmpty())
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(getClass().getSimpleName()).append(" [");
    builder.append("mappings=" + mapping);
    builder.append(", code=" + code);
    builder.append("]");
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    MappingCode other = (MappingCode) obj;
    return new EqualsBuilder()
            .append(mapping, other.mapping)
            .append(code, other.code)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // HashCodeBuilder requires odd seeds, and 3 and 17 both are; hashing the same two fields that
    // equals compares keeps the hashes of equal objects equal.
    return new HashCodeBuilder(3, 17)
            .append(mapping)
            .append(code)
            .toHashCode();
  }

}
