/*
 * Describes an immutable custom field of a task: a name, an IvyScript expression giving its value,
 * and one of four value types. Each setter returns a new instance instead of changing this one.
 * The nested Builder gives a shorter way to create string, number or text fields, with an empty
 * expression unless one is supplied. Instances sort by name and then by type.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CustomField implements Comparable<CustomField>
{
  private final String name;
  private final IvyScriptExpression expression;
  private final Type type;

  public static enum Type
  {
    STRING, TEXT, NUMBER, TIMESTAMP;
    
    /**
     * Lowercases with the root locale so the result does not depend on the default locale, then
     * uppercases the first letter, e.g. TIMESTAMP becomes "Timestamp".
     */
    public String capitalizedName()
    {
      return StringUtils.capitalize(name().toLowerCase(Locale.ROOT));
    }
  }

  public static final CustomField EMPTY = new CustomField("", IvyScriptExpression.EMPTY, Type.STRING);

  public CustomField(String name, IvyScriptExpression expression, Type type)
  {
    this.name = name;
    this.expression = expression;
    this.type = type;
  }

  public String getName()
  {
    return name;
  }

  public CustomField setName(String name)
  {
    return new CustomField(name, expression, type);
  }

  public IvyScriptExpression getExpression()
  {
    return expression;
  }

  public CustomField setExpression(IvyScriptExpression expression)
  {
    return new CustomField(name, expression, type);
  }

  public Type getType()
  {
    return type;
  }

  public CustomField setType(Type type)
  {
    return new CustomField(name, expression, type);
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(51, 31).append(name).append(expression).append(type).toHashCode();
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
    // Comparing exact classes means a subclass instance never equals a CustomField, which keeps
    // equals symmetric.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    CustomField other = (CustomField)obj;
    return new EqualsBuilder()
            .append(name, other.name)
            .append(expression, other.expression)
            .append(type, other.type)
            .isEquals();
  }

  @Override
  public String toString()
  {
    return "CustomField [name=" + name + ", type=" + type + ", expression=" + expression + "]";
  }

  @Override
  public int compareTo(CustomField field)
  {
    // Fields with the same name, including two null names, are ordered by the declaration order of
    // their type, so STRING comes before TEXT.
    if (StringUtils.equals(getName(), field.getName()))
    {
      return Integer.compare(getType().ordinal(), field.getType().ordinal());
    }
    // StringUtils.compare puts a null name before any non-null name instead of throwing.
    return StringUtils.compare(getName(), field.getName());
  }

  public static Builder createString(String name)
  {
    return new Builder(name, Type.STRING);
  }

  public static Builder createNumber(String name)
  {
    return new Builder(name, Type.NUMBER);
  }

  public static Builder createText(String name)
  {
    return new Builder(name, Type.TEXT);
  }

  public static final class Builder
  {
    private String name;
    private IvyScriptExpression expression;
    private Type type;

    /**
     * The expression starts as IvyScriptExpression.EMPTY, so a field built without calling
     * expression gets an empty value script.
     */
    private Builder(String name, Type type)
    {
      API.checkParameterNotNull(name, "name");
      API.checkParameterNotNull(name, "type");
      this.name = name;
      this.expression = IvyScriptExpression.EMPTY;
      this.type = type;
    }

    public Builder expression(String script)
    {
      expression = new IvyScriptExpression(script);
      return this;
    }

    public Builder expression(IvyScriptExpression expression)
    {
      // A null argument is mapped to EMPTY, so this method never leaves the builder holding a null
      // expression.
      if (expression == null)
      {
        expression = IvyScriptExpression.EMPTY;
      }
      this.expression = expression;
      return this;
    }

    public CustomField toCustomField()
    {
      return new CustomField(name, expression, type);
    }
  }
}
