/*
 * Holds the values read for one composite component attribute and derives the type and method
 * signature reported for it. The setters return this so they can be chained. getType and
 * getMethodSignature work together: a non-blank type wins over a signature, and four well-known
 * action and listener names are always typed as MethodExpression. Identity is the name compared
 * case-insensitively, which lets a list's contains check drop repeated names.
 */
package ch.veltavan.ivy.dialog.jsf.taglib.builder;

import java.util.Arrays;
import java.util.List;

import javax.el.MethodExpression;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class CompositeComponentAttributeInfo
{
  /**
   * Attributes which are known to be methodExpressions
   */
  private static final List<String> KNOWN_METHOD_EXPRESSION_ATTRIBUTES =
      Arrays.asList("action", "validator", "actionListener", "valueChangeListener");

  /**
   * A name must start with an ASCII letter, followed by letters, digits, underscore, dot or
   * hyphen: "my-attr.x_1" passes, while "1abc" and "a b" fail.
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
    this.fDescription = description;
    return this;
  }

  public String getDescription()
  {
    return fDescription != null ? fDescription : StringUtils.EMPTY;
  }

  public CompositeComponentAttributeInfo setMethodSignature(String methodSignature)
  {
    this.fMethodSignature = methodSignature;
    return this;
  }

  public String getMethodSignature()
  {
    // A signature is ignored when a type is given: type "java.lang.String" with signature "void
    // save()" yields null here, so only the type is used.
    if (StringUtils.isNotBlank(fType) || StringUtils.isBlank(fMethodSignature))
    {
      return null;
    }
    return fMethodSignature;
  }

  /**
   * Sets the attribute type
   */
  public CompositeComponentAttributeInfo setType(String type)
  {
    this.fType = type;
    return this;
  }

  /**
   * the attribute type. Do not return a blank string...
   */
  public String getType()
  {
    // The known names win even over an explicit type: name "action" with type "java.lang.String"
    // still reports MethodExpression.
    if (isKnownMethodExpressionAttribute())
    {
      return MethodExpression.class.getName();
    }
    // Without a type, a signature implies MethodExpression and its absence implies Object, so the
    // result is never blank.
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
    if (StringUtils.isNotBlank(fName) && fName.matches(ATTRIBUTE_NAME_REGEX))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof CompositeComponentAttributeInfo &&
        Strings.CI.equals(((CompositeComponentAttributeInfo) obj).fName, this.fName))
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Lower-casing keeps the hash consistent with the case-insensitive equals for non-null names.
    return this.fName != null ? this.fName.toLowerCase().hashCode() : super.hashCode();
  }

}
