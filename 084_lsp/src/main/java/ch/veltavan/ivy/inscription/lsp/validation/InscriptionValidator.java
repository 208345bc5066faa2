package ch.veltavan.ivy.inscription.lsp.validation;

import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.validation.ValidationMessage;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;
import ch.veltavan.ivy.lsp.common.validation.Validator;
import ch.veltavan.ivy.process.config.element.process.ProcessDataTypeValidator;
import ch.veltavan.ivy.process.config.element.process.RootProcessElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.soap.WebServiceProcessElementConfigurator;
import ch.veltavan.ivy.process.config.element.process.soap.WebserviceProcessValidator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ElementValidatorFactory;
import ch.veltavan.ivy.process.validate.InscriptionResult;
import ch.veltavan.ivy.process.validate.UiElementValidator;

import java.util.List;

/**
 * Validates the inscription of the selected process element, or of the process itself.
 */
public class InscriptionValidator implements Validator<ElementSelection<BaseElement>, ValidationResult>
{

  @Override
  public List<ValidationResult> validate(ElementSelection<BaseElement> selection)
  {
    // No selected element means no results. When an element is present, rdm() must be present too,
    // or get() throws.
    if (selection.element().isEmpty())
    {
      return List.of();
    }
    return inscriptionValidation(selection.rdm().get(), selection.element().get());
  }

  private List<ValidationResult> inscriptionValidation(IProcess process, BaseElement element)
  {
    // All messages from both validation paths collect in this one result, which is bound to the
    // process resource.
    var result = InscriptionResult.create(process.getResource(), "ch.veltavan.ivy.process.validationproblemmarker");

    // The process itself is checked through its process configuration, not through an element
    // validator.
    if (element instanceof Process)
    {
      validateProcess(process, result);
    }
    else
    {
      validateElement(element, result);
    }

    return result.getValidationMessages().stream()
            .map(message -> (ValidationMessage) new InscriptionValidationMessage(message))
            .map(ValidationMessage::toValidationResult)
            .toList();
  }

  private void validateElement(BaseElement element, InscriptionResult result)
  {
    ElementValidator validator = ElementValidatorFactory.validator(element);
    // Elements without a validator produce no messages.
    if (validator == null)
    {
      return;
    }

    validator.validate(result);
    if (validator instanceof UiElementValidator uiValidator)
    {
      // UI checks run after the base checks and add to the same result.
      uiValidator.validateUi(result);
    }
  }

  private void validateProcess(IProcess processRdm, InscriptionResult result)
  {
    Process process = processRdm.getModel();
    if (process instanceof WebserviceProcess wsProcess)
    {
      var wsConfig = new WebServiceProcessElementConfigurator(processRdm.project(), wsProcess);
      new WebserviceProcessValidator(wsConfig, result).validate();
    }
    else
    {
      var configurator = new RootProcessElementConfigurator(processRdm.project(), process);
      new ProcessDataTypeValidator(configurator.toDataTypeConfigurator(), result).validate();
    }
  }

}
