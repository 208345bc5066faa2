/*
 * Holds one custom field for a created task: a name, an IvyScript expression and one of four value
 * types. Instances are immutable, so each setter returns a changed copy. Equality and hashing use
 * all three values, while ordering uses only the name and then the type. Builders start from a
 * name and type with the empty expression, take an optional expression, and produce the field
 * through toCustomField.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The custom field is used to define the values of additional custom fields
 * for the created task.
 */
public class CustomField implements Comparable<CustomField> {

  /**
   * Names read e.g. TIMESTAMP as "Timestamp".
   */
  public static enum Type {
    STRING, TEXT, NUMBER, TIMESTAMP;

    public String capitalizedName() {
      // Lower-casing with Locale.ROOT keeps the result the same under any default locale, and
      // capitalize then upper-cases only the first character, so NUMBER becomes "number" and then
      // "Number".
      return StringUtils.capitalize(name().toLowerCase(Locale.ROOT));
    }
  }

  public static final CustomField EMPTY = new CustomField("", IvyScriptExpression.EMPTY, Type.STRING);

  private final String name;
  private final IvyScriptExpression expression;
  private final Type type;

  /**
   * No null checks here; only the Builder checks its name.
   */
  public CustomField(String name, IvyScriptExpression expression, Type type) {
    this.name = name;
    this.expression = expression;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  /**
   * Each setter returns a new field; an instance never changes.
   */
  public CustomField setName(String name) {
    return new CustomField(name, expression, type);
  }

  public IvyScriptExpression getExpression() {
    return expression;
  }

  public CustomField setExpression(IvyScriptExpression value) {
    return new CustomField(name, value, type);
  }

  public Type getType() {
    return type;
  }

  public CustomField setType(Type type) {
    return new CustomField(name, expression, type);
  }

  @Override
  public int hashCode() {
    // Hashes the same three values that equals compares, so equal fields always get equal hash
    // codes.
    return new HashCodeBuilder(51, 31)
            .append(name)
            .append(expression)
            .append(type)
            .toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires the exact same class rather than instanceof, so an instance of a subclass never
    // equals a plain CustomField and equals stays symmetric.
    if (obj.getClass() != getClass()) {
      return false;
    }
    CustomField other = (CustomField) obj;
    return new EqualsBuilder()
            .append(name, other.name)
            .append(expression, other.expression)
            .append(type, other.type)
            .isEquals();
  }

  @Override
  public String toString() {
    return "CustomField [name=" + name + ", type=" + type + ", expression=" + expression + "]";
  }

  @Override
  public int compareTo(CustomField o) {
    // Equal names, including two null names, fall back to declaration order STRING, TEXT, NUMBER,
    // TIMESTAMP. The expression is ignored here, so two fields that differ only in expression
    // compare as 0 although equals returns false.
    if (Objects.equals(getName(), o.getName())) {
      return Integer.compare(getType().ordinal(), o.getType().ordinal());
    }
    // The comparison is case-sensitive and places a null name first, so "Amount" sorts before
    // "amount".
    return Strings.CS.compare(getName(), o.getName());
  }

  /**
   * Factories exist only for STRING, NUMBER and TEXT. A TIMESTAMP field needs the constructor or
   * setType.
   */
  public static Builder createString(String name) {
    return new CustomField.Builder(name, Type.STRING);
  }

  public static Builder createNumber(String name) {
    return new CustomField.Builder(name, Type.NUMBER);
  }

  public static Builder createText(String name) {
    return new CustomField.Builder(name, Type.TEXT);
  }

  public static final class Builder {

    private final String name;
    /**
     * This is the only builder state that changes, and the last expression call wins.
     */
    private IvyScriptExpression expression;
    private final Type type;

    private Builder(String name, Type type) {
      API.checkParameterNotNull(name, "name");
      API.checkParameterNotNull(name, "type"); // TODO this always goes through ?!?
      this.name = name;
      // A field built without calling expression() keeps the empty expression, and
      // TaskConfig.sortReduce drops such fields.
      this.expression = IvyScriptExpression.EMPTY;
      this.type = type;
    }

    public Builder expression(String script) {
      this.expression = new IvyScriptExpression(script);
      return this;
    }

    /**
     * A null expression is stored as the empty expression.
     */
    public Builder expression(IvyScriptExpression script) {
      if (script == null) {
        script = IvyScriptExpression.EMPTY;
      }
      this.expression = script;
      return this;
    }

    public CustomField toCustomField() {
      // Reads the builder's current state on each call, so later expression calls affect only
      // fields built after them.
      return new CustomField(name, expression, type);
    }
  }

}
