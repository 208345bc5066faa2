/*
 * Checks an element's expression attributes with the EL validator classes named in the
 * CorrectBinding annotation's bindings. Elements without a tag-id attribute are skipped. For each
 * binding in declared order, a new checker is created by reflection and given that binding's
 * attribute value. The first failing binding ends the check with a result that carries the
 * checker's warning message at the annotation's level.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.IELValidator;
import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Element;

public class CorrectBindingValidator implements IValidator
{
  private static final Logger LOGGER = Logger.getLogger(CorrectBindingValidator.class);

  private final CorrectBinding fCorrectBindingAnnotation;

  public CorrectBindingValidator(CorrectBinding correctBindingAnnotation)
  {
    fCorrectBindingAnnotation = correctBindingAnnotation;
  }

  @Override
  public ValidationResult validate(Element element)
  {
    if (!element.hasAttribute("tag-id"))
    {
      return null;
    }

    // Stops at the first failing binding, so later bindings are not evaluated and only one message
    // is reported per element.
    for (Binding binding : fCorrectBindingAnnotation.bindings())
    {
      ValidationResult validationResult = getValidationResult(binding, element);
      if (validationResult != null)
      {
        return validationResult;
      }
    }

    return null;
  }

  private ValidationResult getValidationResult(Binding binding, Element element)
  {
    try
    {
      // A validatorClass that does not implement IELValidator is passed over as if it had
      // succeeded.
      if (!IELValidator.class.isAssignableFrom(binding.validatorClass()))
      {
        return null;
      }
      // A fresh checker is built on every call through its no-argument constructor. Any reflection
      // failure is caught below, logged, and treated as a pass.
      IELValidator checker = (IELValidator) binding.validatorClass().getDeclaredConstructor().newInstance();
      // A missing attribute yields an empty string from DOM getAttribute, and that is handed to
      // the checker as the expression.
      String expression = element.getAttribute(binding.attribute());
      return getValidationResult(checker, element, expression);
    }
    catch (InstantiationException | IllegalAccessException | IllegalArgumentException
            | InvocationTargetException | NoSuchMethodException
            | SecurityException ex)
    {
      LOGGER.error("Resolving Class must have a parameterless constructor", ex);
      return null;
    }
  }

  private ValidationResult getValidationResult(IELValidator checker, Element source, String expression)
  {
    if (!checker.isValid(source, expression))
    {
      // The message comes from the checker itself, so each IELValidator supplies its own wording.
      return new ValidationResult(checker.getWarningMessage(), getValidationLevel());
    }
    return null;
  }

  @Override
  public ValidationLevel getValidationLevel()
  {
    return fCorrectBindingAnnotation.level();
  }
}
