/*
 * Validates the process element selected for inscription and returns the messages as
 * ValidationResult entries. validate skips selections without an element. inscriptionValidation
 * then builds one ProcessValidationContext for the process's project. It routes to whole-process
 * validation when the element is a Process, and otherwise to the validator the factory provides
 * for that element. Both paths write into the same result, which is converted once at the end.
 */
package ch.veltavan.ivy.inscription.lsp.validation;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;
import ch.veltavan.ivy.lsp.common.validation.ValidationUtils;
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
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.process.validate.UiElementValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.List;

public class InscriptionValidator implements Validator<ElementSelection<BaseElement>, ValidationResult>
{

  @Override
  public List<ValidationResult> validate(ElementSelection<BaseElement> selection)
  {
    // With no element selected there is nothing to validate, so an empty list is returned and no
    // project context is built.
    if (selection.element().isEmpty())
    {
      return List.of();
    }
    // The process is read with get() without a check, so a selection that carries an element must
    // also carry its process.
    return inscriptionValidation(selection.rdm().get(), selection.element().get());
  }

  private List<ValidationResult> inscriptionValidation(IProcess process, BaseElement element)
  {
    // All messages from both validation paths collect in the result of this one context, which
    // validates against the project of the process.
    var project = Project.of(process.project());
    var model = project.model();
    var index = JavaRuntime.of(model).javaIndex();
    // Every ready project model of the application goes into the context, alongside the process's
    // own project model and its Java index.
    var context = ProjectValidatorContext.create().project(model).javaIndex(index)
            .allProjects(project.app().projects().readyModels().toList()).toContext();
    var result = new ProcessValidationContext(context, ProjectValidatorResult.create(), IvyScriptEngineProvider.of(model));

    if (element instanceof Process)
    {
      validateProcess(process, result);
    }
    else
    {
      validateElement(element, result);
    }

    return ValidationUtils.toResult(result.result().toResult());
  }

  private void validateElement(BaseElement element, ProcessValidationContext result)
  {
    // The factory returns null for elements it has no validator for; such elements produce no
    // messages.
    ElementValidator validator = ElementValidatorFactory.validator(element, result);
    if (validator == null)
    {
      return;
    }

    validator.validate(result);
    // Element rules run first; a validator that also implements UiElementValidator then adds its
    // UI checks to the same result.
    if (validator instanceof UiElementValidator uiValidator)
    {
      uiValidator.validateUi(result);
    }
  }

  private void validateProcess(IProcess processRdm, ProcessValidationContext result)
  {
    // The model comes from the process passed in, not from the selected element, which is not used
    // on this path.
    Process process = processRdm.getModel();
    // Web service processes get the web service validator; every other process gets the data type
    // check through a RootProcessElementConfigurator.
    if (process instanceof WebserviceProcess wsProcess)
    {
      var wsConfig = new WebServiceProcessElementConfigurator(wsProcess, result.toElementConfiguratorContext());
      new WebserviceProcessValidator(wsConfig, result).validate();
    }
    else
    {
      var configurator = new RootProcessElementConfigurator(process, result.toElementConfiguratorContext());
      new ProcessDataTypeValidator(configurator.toDataTypeConfigurator(), result).validate();
    }
  }

}
