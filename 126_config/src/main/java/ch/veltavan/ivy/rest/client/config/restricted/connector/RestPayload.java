/*
 * Describes a request body or response result as a RestParameter that carries the type, plus a
 * media type string. Instances are immutable: media(String) and json build new ones.
 * RestFormPayload extends this by hanging form entries off the same parameter.
 */
package ch.veltavan.ivy.rest.client.config.restricted.connector;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Input body or output result
 */
public class RestPayload {

  /**
   * An unnamed parameter with the empty type and an empty media string.
   */
  public static final RestPayload EMPTY = new RestPayload(QualifiedType.EMPTY);

  /**
   * Wraps the type name in an unnamed parameter and sets the media to application/json.
   */
  public static RestPayload json(String javaType) {
    return new RestPayload(new QualifiedType(javaType)).media("application/json");
  }

  private final RestParameter type;

  private final String media;

  public RestPayload(QualifiedType type) {
    this(new RestParameter("").type(type), "");
  }

  public RestPayload(RestParameter type, String media) {
    API.checkParameterNotNull(type, "type");
    this.type = type;
    this.media = media;
  }

  public QualifiedType type() {
    return type.type();
  }

  public RestParameter param() {
    return type;
  }

  public RestPayload media(String newMedia) {
    API.checkParameterNotNull(newMedia, "newMedia");
    // Surrounding whitespace is trimmed, so " application/json " is stored as "application/json".
    // A null argument is rejected.
    return new RestPayload(type, newMedia.trim());
  }

  public String media() {
    return media;
  }

  public boolean isEmpty() {
    // The payload is empty only when both the type and the media are empty, so a payload with a
    // media type but no type is not empty.
    var isEmpty = type.type().isEmpty() && media.isEmpty();
    if (isEmpty) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return ReflectionToStringBuilder.toString(this, ToStringStyle.JSON_STYLE);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }
    RestPayload other = (RestPayload) obj;
    return new EqualsBuilder()
            .append(type, other.type)
            .append(media, other.media)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(3, 17)
            .append(type)
            .append(media)
            .toHashCode();
  }
}
