/*
 * Read-only value object for a Variable: current and default value, default flag, description,
 * type name, allowed enumeration values, and two source strings. VariablesImpl builds it from a
 * config Property. Equality and hash cover name, value, default value, description, type and
 * enumeration values, but not isDefault, source or originSource. Two variables that differ only in
 * where they came from therefore compare equal.
 */
package ch.veltavan.ivy.vars.restricted;

import ch.veltavan.ivy.vars.Variable;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VariableImpl implements Variable {
  private final String name;
  private final String value;
  private final String defaultValue;
  private final boolean isDefault;
  private final String description;
  private final String type;
  private final List<String> enumerationValues;
  private final String source;
  private final String originSource;

  /**
   * Every argument is stored as given, with no null checks, and the enumeration list is not
   * copied.
   */
  public VariableImpl(String name, String value, String defaultValue, boolean isDefault,
          String description, String type, List<String> enumerationValues, String source,
          String originSource) {
    this.name = name;
    this.value = value;
    this.defaultValue = defaultValue;
    this.isDefault = isDefault;
    this.description = description;
    this.type = type;
    this.enumerationValues = enumerationValues;
    this.source = source;
    this.originSource = originSource;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public String description() {
    return description;
  }

  @Override
  public String defaultValue() {
    return defaultValue;
  }

  @Override
  public boolean isDefault() { return isDefault; }

  @Override
  public String type() {
    return type;
  }

  @Override
  public List<String> enumerationValues() {
    return enumerationValues;
  }

  @Override
  public String source() {
    return source;
  }

  @Override
  public String originSource() {
    return originSource;
  }

  @Override
  public String toString() {
    // Only name and value appear, for example "host: localhost".
    return name + ": " + value;
  }

  @Override
  public int hashCode() {
    // HashCodeBuilder requires odd non-zero seeds. The fields appended here match those compared
    // in equals, which keeps the hash consistent with equality.
    return new HashCodeBuilder(31, 3)
            .append(name)
            .append(value)
            .append(defaultValue)
            .append(description)
            .append(type)
            .append(enumerationValues)
            .toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // An exact class match is required, so a subclass instance never equals a VariableImpl.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    if (obj instanceof VariableImpl otherObj) {
      return new EqualsBuilder()
              .append(name, otherObj.name)
              .append(value, otherObj.value)
              .append(defaultValue, otherObj.defaultValue)
              .append(description, otherObj.description)
              .append(type, otherObj.type)
              .append(enumerationValues, otherObj.enumerationValues)
              .isEquals();
    } else {
      return false;
    }
  }
}
