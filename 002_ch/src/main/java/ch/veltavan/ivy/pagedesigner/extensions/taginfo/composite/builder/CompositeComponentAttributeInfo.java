/*
 * Holds one composite component attribute, filled through chained setters that each return this.
 * The getters derive normalized values rather than returning raw fields: the description is never
 * null, the type is resolved from the name, the declared type and the method signature, and a
 * signature is reported only when no type was declared. Equality and hashing use the name alone,
 * ignoring case, so a list contains check treats "Value" and "value" as the same attribute.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.composite.builder;

import java.util.Arrays;
import java.util.List;

import javax.el.MethodExpression;

import org.apache.commons.lang3.StringUtils;

public class CompositeComponentAttributeInfo
{
  /**
   * Attributes with any of these names always report MethodExpression as their type, whatever type
   * was declared.
   */
  private static final List<String> KNOWN_METHOD_EXPRESSION_ATTRIBUTES = Arrays.asList("action", "validator",
      "actionListener", "valueChangeListener" );
  /**
   * Used with String.matches, which must match the whole name: "my-attr.x" passes, "1attr" and "my
   * attr" fail.
   */
  private static final String ATTRIBUTE_NAME_REGEX = "[A-Za-z][A-Za-z0-9_.-]*";
  private String fName;
  private String fDescription;
  private String fMethodSignature;
  private String fType;
  private boolean fRequired;

  public CompositeComponentAttributeInfo setName(String name)
  {
    fName = name;
    return this;
  }

  public String getName()
  {
    return fName;
  }

  public CompositeComponentAttributeInfo setDescription(String description)
  {
    fDescription = description;
    return this;
  }

  public String getDescription()
  {
    return fDescription != null ? fDescription : "";
  }

  public CompositeComponentAttributeInfo setMethodSignature(String methodSignature)
  {
    fMethodSignature = methodSignature;
    return this;
  }

  public String getMethodSignature()
  {
    // Example: type "java.lang.String" with signature "void go()" returns null, so a declared type
    // always wins over a signature.
    if (StringUtils.isNotBlank(fType) || StringUtils.isBlank(fMethodSignature))
    {
      return null;
    }
    return fMethodSignature;
  }

  public CompositeComponentAttributeInfo setType(String type)
  {
    this.fType = type;
    return this;
  }

  public String getType()
  {
    // Precedence is known name first, then a blank type with a signature, then a blank type alone
    // giving Object, and finally the declared type; for example, name "action" with type
    // "java.lang.String" resolves to javax.el.MethodExpression.
    if (isKnownMethodExpressionAttribute())
    {
      return MethodExpression.class.getName();
    }
    if (StringUtils.isBlank(fType))
    {
      if (StringUtils.isNotBlank(fMethodSignature))
      {
        return MethodExpression.class.getName();
      }
      return Object.class.getName();
    }
    return fType;
  }

  private boolean isKnownMethodExpressionAttribute()
  {
    return KNOWN_METHOD_EXPRESSION_ATTRIBUTES.contains(fName);
  }

  public CompositeComponentAttributeInfo setRequired(boolean required)
  {
    this.fRequired = required;
    return this;
  }

  public boolean isRequired()
  {
    return fRequired;
  }

  public boolean isValid()
  {
    // A null or blank name is rejected before the pattern check, so matches is never called on
    // null.
    if (StringUtils.isBlank(fName) || !fName.matches(ATTRIBUTE_NAME_REGEX))
    {
      return false;
    }
    return true;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof CompositeComponentAttributeInfo
        && StringUtils.equalsIgnoreCase(((CompositeComponentAttributeInfo) obj).fName, this.fName))
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Hashing the lower-cased name keeps names that differ only in case in the same bucket; a null
    // name falls back to the identity hash.
    return fName != null ? fName.toLowerCase().hashCode() : super.hashCode();
  }
}
