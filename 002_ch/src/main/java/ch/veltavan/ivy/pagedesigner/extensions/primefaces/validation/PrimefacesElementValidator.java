/*
 * Runs the validators that ValidatorFactory creates for a component against the source element and
 * returns the first non-null result, so once one reports, the later validators are not run. Null
 * means every validator returned null or the list was empty.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.IValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.ValidatorFactory;

import java.util.List;

import javax.faces.component.UIComponent;

import org.w3c.dom.Element;

public final class PrimefacesElementValidator
{
  private PrimefacesElementValidator()
  {
    // hide
  }

  public static ValidationResult validate(Element srcElement, UIComponent component)
  {
    List<IValidator> validators = ValidatorFactory.createValidators(component);
    for (IValidator validator : validators)
    {
      ValidationResult validationResult = validator.validate(srcElement);
      if (validationResult != null) {
        return validationResult;
      }
    }
    return null;
  }
}
