/*
 * Checks that an element's attribute, named by the AttributeBoundary annotation, holds one of the
 * annotation's allowed values. A null element or an absent attribute passes with a null result. A
 * present value outside the list yields a ValidationResult at the annotation's level, and its
 * message lists every allowed value.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.AttributeBoundary;

import java.text.MessageFormat;
import java.util.Arrays;

import org.w3c.dom.Element;

public class AttributeBoundaryValidator implements IValidator
{
  private final AttributeBoundary fAnnotation;
  
  public AttributeBoundaryValidator(AttributeBoundary annotation)
  {
    fAnnotation = annotation;
  }
  
  @Override
  public ValidationResult validate(Element element)
  {
    if (element != null)
    {
      String attrName = fAnnotation.attribute().name();
      // hasAttribute is checked first because DOM getAttribute returns an empty string for a
      // missing attribute, and that would then be compared against the allowed values.
      String attrValue = element.hasAttribute(attrName) ? element.getAttribute(attrName) : null;
      if (attrValue != null)
      {
        if (!Arrays.asList(fAnnotation.values()).contains(attrValue))
        {
          String message = getFailMessage();
          return new ValidationResult(message, getValidationLevel());
        }
      }
    }
    return null;
  }

  private String getFailMessage()
  {
    String[] values = fAnnotation.values();
    String attrValues = "";
    // Quotes and comma-joins every value except the last. Example: for a, b, c this builds "'a',
    // 'b', ".
    for (int i = 0; i < values.length - 1; i++)
    {
      attrValues += getValueInQuote(values[i]) + ", ";
    }

    // With two or more values, the trailing ", " is cut off and " or " plus the last value is
    // appended, giving "'a', 'b' or 'c'". A single value becomes just "'a'", and an empty array
    // leaves the text empty.
    if (values.length > 1)
    {
      String removedEndingColon = attrValues.substring(0, attrValues.length() - 2);
      attrValues = removedEndingColon + " or " + getValueInQuote(values[values.length - 1]);
    }
    else if (values.length > 0)
    {
      attrValues = getValueInQuote(values[0]);
    }

    String attrName = fAnnotation.attribute().name();
    // A doubled single quote is MessageFormat's escape for a literal quote around the attribute
    // name.
    return MessageFormat.format("The value of ''{0}'' attribute must be {1}", attrName, attrValues);
  }

  @Override
  public ValidationLevel getValidationLevel()
  {
    return fAnnotation.level();
  }

  private String getValueInQuote(String name)
  {
    return MessageFormat.format("''{0}''", name);
  }
}
