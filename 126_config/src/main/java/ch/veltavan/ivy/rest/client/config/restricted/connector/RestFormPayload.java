/*
 * Models a form body by holding its fields as the properties of one wrapped RestParameter named
 * "para", so the RestPayload base carries the form type, media and entries together. Instances are
 * immutable: entries(list) builds a new payload with the same type and media. Equality, hashing
 * and emptiness look at type and entries only.
 */
package ch.veltavan.ivy.rest.client.config.restricted.connector;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RestFormPayload extends RestPayload {

  /**
   * Entries become the nested properties of the wrapper parameter, and RestParameter copies the
   * list, so later changes to the caller's list do not show here.
   */
  private RestFormPayload(QualifiedType type, String mediaType, List<RestParameter> entries) {
    super(new RestParameter("para")
            .type(type)
            .properties(entries), mediaType);
  }

  public RestFormPayload() {
    this(QualifiedType.EMPTY, "multipart/form-data");
  }

  public RestFormPayload(QualifiedType type, String mediaType) {
    this(type, mediaType, Collections.emptyList());
  }

  public List<RestParameter> entries() {
    return param().properties();
  }

  public RestFormPayload entries(List<RestParameter> newEntries) {
    return new RestFormPayload(super.type(), media(), newEntries);
  }

  public Optional<RestParameter> findByName(String name) {
    // The name match is exact and case-sensitive, unlike RestParameter.findProperty. With
    // duplicate names, any one of them may be returned.
    return entries().stream().filter(p -> p.name().equals(name)).findAny();
  }

  @Override
  public RestFormPayload media(String newMedia) {
    // The media type set at construction is kept, and this instance is returned unchanged.
    return this;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final RestFormPayload other = (RestFormPayload) obj;
    return new EqualsBuilder()
            .append(type(), other.type())
            .append(entries(), other.entries())
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(3, 71)
            .append(type())
            .append(entries())
            .toHashCode();
  }

  @Override
  public boolean isEmpty() {
    // A form that has a type and media but no entries counts as empty here, unlike the base check.
    return entries().isEmpty();
  }
}
