/*
 * Immutable payload mapping for REST: a qualified type, a set of mappings and a code string.
 * Setters return new instances. getMapping and setMapping treat the mappings and the code together
 * as one MappingCode, so setMapping replaces both at once and keeps the type. isEmpty, equals,
 * hashCode and toString all cover the same three fields.
 */
package ch.veltavan.ivy.process.model.element.activity.value.rest;

import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RestPayloadMapping {

  /**
   * Shared instance with empty type, mappings and code; RestBody and RestResponse use it as their
   * default.
   */
  public static final RestPayloadMapping EMPTY = new RestPayloadMapping();

  private final QualifiedType type;
  private final Mappings mapping;
  private final String code;

  /**
   * Default parts are QualifiedType.EMPTY, Mappings.EMPTY and the empty string, so the result
   * passes isEmpty.
   */
  public RestPayloadMapping() {
    this(QualifiedType.EMPTY, Mappings.EMPTY, "");
  }

  public RestPayloadMapping(QualifiedType type, Mappings mapping, String code) {
    this.type = type;
    this.mapping = mapping;
    this.code = code;
  }

  public QualifiedType getType() {
    return this.type;
  }

  public RestPayloadMapping setType(QualifiedType newType) {
    return new RestPayloadMapping(newType, getMappings(), getCode());
  }

  public Mappings getMappings() {
    return this.mapping;
  }

  public RestPayloadMapping setMappings(Mappings newMapping) {
    return new RestPayloadMapping(getType(), newMapping, getCode());
  }

  public String getCode() {
    return this.code;
  }

  public RestPayloadMapping setCode(String newCode) {
    return new RestPayloadMapping(getType(), getMappings(), newCode);
  }

  /**
   * Builds a fresh MappingCode on each call from the current mappings and code.
   */
  public MappingCode getMapping() {
    return new MappingCode(getMappings(), getCode());
  }

  /**
   * Takes both the mappings and the code from the given MappingCode; the type stays as it is.
   */
  public RestPayloadMapping setMapping(MappingCode mapping) {
    return new RestPayloadMapping(getType(), mapping.getMappings(), mapping.getCode());
  }

  public boolean isEmpty() {
    // Empty only when all three parts are empty. For example, an empty type and empty mappings
    // with the code "x" is not empty.
    if (this.type.isEmpty()
        && this.mapping.isEmpty()
        && this.code.isEmpty()) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Produces text of the form RestPayloadMapping [type=…, mappings=…, code=…], using each part's
    // own toString.
    builder.append(getClass().getSimpleName()).append(" [");
    builder.append("type=" + this.type);
    builder.append(", mappings=" + this.mapping);
    builder.append(", code=" + this.code);
    builder.append("]");
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires exactly the same runtime class before it compares the three fields.
    if (obj.getClass() != getClass()) {
      return false;
    }

    RestPayloadMapping other = (RestPayloadMapping) obj;
    return new EqualsBuilder()
        .append(this.type, other.type)
        .append(this.mapping, other.mapping)
        .append(this.code, other.code)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // The seeds 3 and 17 differ from RestTarget's; this only changes the hash values, not
    // equality.
    return new HashCodeBuilder(3, 17)
        .append(this.type)
        .append(this.mapping)
        .append(this.code)
        .toHashCode();
  }

}
