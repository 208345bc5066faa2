/*
 * Validates a page element against a SupportedCOTypes annotation given at construction. Each
 * listed attribute's value is checked in order; the first value reported as invalid yields a
 * CMS-type ValidationResult at the annotation's level, and null means every attribute passed.
 * ValidationUtil does the per-value check, with graphicImage elements routed to their own variant.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.CoTypeGroup;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Attribute;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.SupportedCOTypes;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;

import java.text.MessageFormat;

import org.w3c.dom.Element;

public class SupportedCOTypesValidator implements IValidator
{

  private SupportedCOTypes fSupportedCOTypes;

  public SupportedCOTypesValidator (SupportedCOTypes annotation)
  {
    fSupportedCOTypes = annotation;
  }

  @Override
  public ValidationResult validate (Element element)
  {
    SupportedCOTypes supportedCOTypes = getSupportedCOTypes ();
    // The loop returns at the first failing attribute, so later invalid attributes go unreported.
    for (Attribute attribute : supportedCOTypes.attributes ())
    {
      String attrName = attribute.name ();
      // DOM getAttribute returns an empty string, not null, when the attribute is absent.
      String attrValue = element.getAttribute (attrName);
      CoType[] coTypes = supportedCOTypes.coTypes ();
      CoTypeGroup[] coTypeGroups = supportedCOTypes.coTypeGroups ();
      String invalidValue = getInvalidCMSValue (element, attrValue, coTypes, coTypeGroups);
      if (invalidValue == null)
      // valid
      {
        continue;
      }
      // With the default pattern, doubled quotes become single ones, so value x in attribute src
      // gives: Content Object type 'x' is not supported in 'src'.
      String message = MessageFormat.format (supportedCOTypes.message (), invalidValue, attrName);
       return new ValidationResult (message, getValidationLevel (), null, ValidationResult.Type.CMS);
    }
    // valid
    return null;
  }

  @Override
  public ValidationLevel getValidationLevel ()
  {
    return fSupportedCOTypes.level ();
  }

  public SupportedCOTypes getSupportedCOTypes()
  {
    return fSupportedCOTypes;
  }

  /**
   * Check supported content object types
   */
  protected String getInvalidCMSValue (Element element, String value, CoType[] coTypes, CoTypeGroup[] coTypeGroups)
  {
    // The check is chosen by local name only, ignoring any namespace prefix.
    if ("graphicImage".equals (element.getLocalName ()))
    {
      return ValidationUtil.getInvalidCMSValueForGraphicImage (element, value);
    }
    return ValidationUtil.getInvalidCMSValue (element, value);
  }
}
