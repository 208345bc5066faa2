/*
 * Immutable pair of data mappings and a code string. The setters return new instances, and a null
 * code is stored as an empty string. Equality and hash use both fields, and isEmpty needs both to
 * be empty.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Immutable composition of data mappings and their associated code.
 */
@SuppressWarnings("hiding")
public final class MappingCode
{
  public static final MappingCode EMPTY = new MappingCode();

  private final Mappings mapping;
  private final String code;

  /**
   * One in-to-out mapping from Mappings.single, with empty code.
   */
  public static MappingCode mapOnly(String in, String out)
  {
    return new MappingCode(Mappings.single(in, out));
  }

  public MappingCode()
  {
    this("");
  }

  public MappingCode(String code)
  {
    this(new Mappings(new Mapping[0]), code);
  }

  public MappingCode(Mappings mapping)
  {
    this(mapping, "");
  }

  public MappingCode(Mappings mapping, String code)
  {
    this.mapping = mapping;
    // Null becomes "" here, which lets isEmpty, equals and hashCode use code without a null check.
    this.code = nullToEmpty(code);
  }

  private String nullToEmpty(String code)
  {
    return code == null ? "" : code;
  }

  public Mappings getMappings()
  {
    return mapping;
  }

  public MappingCode setMappings(Mappings newMapping)
  {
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
    return mapping.isEmpty() && code.isEmpty();
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    // Output reads "MappingCode [mappings=..., code=...]" using each field's toString.
    builder.append(getClass().getSimpleName()).append(" [");

    builder.append(new StringBuilder("mappings=").append(mapping).toString());
    builder.append(new StringBuilder(", code=").append(code).toString());

    builder.append("]");
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The class is final, so this exact class test matches instanceof for every non-null object.
    if (obj.getClass() != getClass())
      return false;
    MappingCode other = (MappingCode) obj;

    return new EqualsBuilder().append(mapping, other.mapping).append(code, other.code).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(3, 17).append(mapping).append(code).toHashCode();
  }
}
