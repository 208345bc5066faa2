/*
 * Checks that each attribute named by the RequiredAttributes annotation is present. Its alias, or
 * any of its alternative names, counts as a substitute. Attributes are checked in declared order.
 * The first one missing along with all its substitutes produces a result, and a null element
 * passes. The message pattern depends on whether an alias or alternatives are declared.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Attribute;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredAttributes;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class RequiredAttributesValidator implements IValidator
{

  private final RequiredAttributes fRequiredAttrsAnnotation;

  public RequiredAttributesValidator(RequiredAttributes annotation)
  {
    fRequiredAttrsAnnotation = annotation;
  }

  @Override
  public ValidationResult validate(Element element)
  {
    if (element != null)
    {
      for (Attribute attributeAnnotation : fRequiredAttrsAnnotation.attributes())
      {
        String attribute = attributeAnnotation.name();
        String alias = attributeAnnotation.alias();
        List<String> alternativeAttributes = Arrays.asList(attributeAnnotation.namesAlt());

        boolean missedAttribute = ValidationUtil.isAttributeMissing(element, attribute);
        boolean missedAlias = ValidationUtil.isAttributeMissing(element, alias);
        // With no alternatives declared, this is true, so only the name and the alias decide.
        boolean missedAlternativeAttributes = alternativeAttributes.isEmpty()
                || ValidationUtil.areAttributesMissing(element, alternativeAttributes);

        // Fails only when the name, the alias and the alternatives are all missing. Example: name
        // value, alias none, alternatives [] and no value attribute gives a failure.
        if (missedAttribute && missedAlias && missedAlternativeAttributes)
        {
          String validationMessage = createValidationMessage(attributeAnnotation);
          // Returns on the first failing attribute, so the message never names more than one
          // required attribute.
          return new ValidationResult(validationMessage, getValidationLevel(), RequiredAttributes.class);
        }
      }
    }
    return null;
  }

  /**
   * Chooses the pattern and its arguments. With neither alternatives nor an alias, message
   * receives the name alone. With an alias only, messageAlt receives the name and alias. With
   * alternatives, messageAlt receives the name and the alternative list, and the alias is not
   * shown.
   */
  private String createValidationMessage(Attribute attributeAnnotation)
  {
    String attribute = attributeAnnotation.name();
    String alias = attributeAnnotation.alias();
    String[] altAttributes = attributeAnnotation.namesAlt();

    if (altAttributes.length == 0)
    {
      if (StringUtils.isEmpty(alias))
      {
        return MessageFormat.format(fRequiredAttrsAnnotation.message(), attribute);
      }
      return MessageFormat.format(fRequiredAttrsAnnotation.messageAlt(), attribute, alias);
    }

    String messageAltPattern = fRequiredAttrsAnnotation.messageAlt();
    return MessageFormat.format(messageAltPattern, attribute, formatAttrList(altAttributes));

  }

  /**
   * Example: {"a","b"} gives "[a, b]" from Arrays.toString, and stripping the brackets leaves "a,
   * b". A single name is returned as is. The method is reached only with at least one entry.
   */
  private Object formatAttrList(String[] attributes)
  {
    if (attributes.length == 1)
    {
      return attributes[0];
    }
    String arrayString = Arrays.toString(attributes);
    return arrayString.substring(1, arrayString.length() - 1);
  }

  @Override
  public ValidationLevel getValidationLevel()
  {
    return fRequiredAttrsAnnotation.level();
  }
}
