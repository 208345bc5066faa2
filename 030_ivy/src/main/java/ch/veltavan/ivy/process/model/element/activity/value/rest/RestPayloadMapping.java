/*
 * Immutable value that holds a REST payload's type, its mappings and a code string. Each setter
 * builds a new instance with one part replaced and leaves the original unchanged. getMapping and
 * setMapping pack the mappings and code into a MappingCode and unpack them again, without touching
 * the type. isEmpty, equals and hashCode all look at the same three fields.
 */
package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RestPayloadMapping
{
  /**
   * Shared instance from the no-arg constructor, so all three parts are empty and isEmpty returns
   * true.
   */
  public static final RestPayloadMapping EMPTY = new RestPayloadMapping();

  private final QualifiedType type;
  private final Mappings mapping;
  private final String code;

  public RestPayloadMapping()
  {
    this(QualifiedType.EMPTY, Mappings.EMPTY, "");
  }

  /**
   * The arguments are stored as given, with no null checks here, unlike the other value classes in
   * this package.
   */
  public RestPayloadMapping(QualifiedType type, Mappings mapping, String code)
  {
    this.type = type;
    this.mapping = mapping;
    this.code = code;
  }

  public QualifiedType getType()
  {
    return type;
  }

  public RestPayloadMapping setType(QualifiedType newType)
  {
    return new RestPayloadMapping(newType, getMappings(), getCode());
  }

  public Mappings getMappings()
  {
    return mapping;
  }

  public RestPayloadMapping setMappings(Mappings newMapping)
  {
    return new RestPayloadMapping(getType(), newMapping, getCode());
  }

  public String getCode()
  {
    return code;
  }

  public RestPayloadMapping setCode(String newCode)
  {
    return new RestPayloadMapping(getType(), getMappings(), newCode);
  }

  /**
   * Builds a new MappingCode on every call from the mappings and the code; the type is left out.
   */
  public MappingCode getMapping()
  {
    return new MappingCode(getMappings(), getCode());
  }

  /**
   * Replaces both the mappings and the code in one step and keeps the current type.
   */
  public RestPayloadMapping setMapping(MappingCode mapping)
  {
    return new RestPayloadMapping(getType(), mapping.getMappings(), mapping.getCode());
  }

  /**
   * True only when all three parts are empty. For example, a set type with empty mappings and code
   * gives false.
   */
  public boolean isEmpty()
  {
    if (type.isEmpty()
            && mapping.isEmpty()
            && code.isEmpty())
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
    builder.append("type=" + type);
    builder.append(", mappings=" + mapping);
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
    // Compares the exact class, so an instance of a subclass is never equal to this one.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    RestPayloadMapping other = (RestPayloadMapping) obj;
    return new EqualsBuilder().
            append(type, other.type).
            append(mapping, other.mapping).
            append(code, other.code).
            isEquals();
  }

  @Override
  public int hashCode()
  {
    // Uses the same three fields as equals, which keeps equal objects on equal hash codes.
    return new HashCodeBuilder(3, 17).
            append(type).
            append(mapping).
            append(code).
            toHashCode();
  }
}
