/*
 * Describes one named, typed REST value that can nest further parameters as properties, forming a
 * tree that findProperty walks by dotted path. Each with-style method returns a new instance. The
 * properties list is copied on the way in and on the way out, so callers never share it with the
 * record. Equality and hashing cover name, type, doc and required, but not properties.
 */
package ch.veltavan.ivy.rest.client.config.restricted.connector;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Arguments, Headers, QueryParams and Parts
 */
public record RestParameter(String name, QualifiedType type, String doc, boolean required, List<RestParameter> properties) {

  /**
   * Shorthand for a parameter with only a name and a type built from the given type string. The
   * doc stays empty, required is false, and there are no properties.
   */
  public static RestParameter typed(String name, String type) {
    return new RestParameter(name)
            .type(new QualifiedType(type));
  }

  public RestParameter(String name) {
    this(name, QualifiedType.EMPTY, "", false, Collections.emptyList());
  }

  /**
   * A null name is rejected, and a null properties list fails when it is copied.
   */
  public RestParameter(String name, QualifiedType type, String doc, boolean required, List<RestParameter> properties) {
    API.checkParameterNotNull(name, "name");
    this.name = name;
    this.type = type;
    this.doc = doc;
    this.required = required;
    this.properties = new ArrayList<>(properties);
  }

  public RestParameter type(QualifiedType newType) {
    API.checkParameterNotNull(newType, "newType");
    return new RestParameter(name(), newType, doc(), required(), properties);
  }

  public RestParameter doc(String newDoc) {
    // A null doc keeps the current instance instead of clearing the text.
    if (newDoc == null) {
      return this;
    }
    return new RestParameter(name(), type(), newDoc, required(), properties);
  }

  public RestParameter required(boolean newRequired) {
    API.checkParameterNotNull(newRequired, "newRequired");
    return new RestParameter(name(), type(), doc(), newRequired, properties);
  }

  public List<RestParameter> properties() {
    return new ArrayList<>(properties);
  }

  public RestParameter properties(List<RestParameter> props) {
    API.checkParameterNotNull(props, "props");
    return new RestParameter(name(), type(), doc(), required(), props);
  }

  /**
   * Walks one path segment per dot and matches names case-insensitively. For "address.street" it
   * finds the child "address", then that child's "street", and it returns null as soon as a
   * segment has no match. StringTokenizer drops empty segments, so "a..b" acts as "a.b", and "."
   * returns this parameter itself.
   */
  public RestParameter findProperty(String propName) {
    if (StringUtils.isEmpty(propName)) {
      return null;
    }
    var param = this;
    var pathWalk = new StringTokenizer(propName, ".");
    while(pathWalk.hasMoreTokens()) {
      var match = child(param, pathWalk.nextToken());
      if (match.isEmpty()) {
        return null;
      }
      param = match.get();
    }
    return param;
  }

  private static Optional<RestParameter> child(RestParameter param, String name) {
    return param.properties().stream()
      .filter(p -> p.name().equalsIgnoreCase(name))
      .findAny();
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
    final RestParameter other = (RestParameter) obj;
    return new EqualsBuilder()
            .append(name, other.name)
            .append(type, other.type)
            .append(doc, other.doc)
            .append(required, other.required)
            .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(3, 17)
            .append(name)
            .append(type)
            .append(doc)
            .append(required)
            .toHashCode();
  }
}
