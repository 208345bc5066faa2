/*
 * Builds the model behind a start event tab from an InputParamConfigurator: a name text model, a
 * parameter table and a mapping code model, each added as a child of one tab model in that order.
 * The name and parameter models read through the configurator's signature access and write back
 * only through its modify callbacks. The mapping code model reads and writes the element's
 * parameter mappings. It is checked by an InputParamValidator and depends on the parameter table,
 * so it follows changes to the parameters.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.config.event.start.InputParamValidator;
import ch.veltavan.ivy.process.config.event.start.SignatureAccess;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class StartTabUiModel
{

  public final UiTabModel tab = new UiTabModel();
  public final UiTextModel name;
  public final ParameterTable.UiModel params;
  public final UiMappingCodeModel mappingCode;
  public final InputParamConfigurator configurator;
  public final SignatureAccess signature;

  /**
   * The order of steps matters: signature is assigned before any getter lambda can run, and params
   * must exist before createMappingCode, which passes it to dependsOnValueOf.
   */
  StartTabUiModel(InputParamConfigurator configurator)
  {
    this.configurator = configurator;
    this.signature = configurator.signature;
    name = createName();
    tab.addChild(name);
    params = createParams();
    tab.addChild(params);
    mappingCode = createMappingCode();
    tab.addChild(mappingCode);
  }

  private UiTextModel createName()
  {
    return new UiTextModel(
            ()-> signature.get().getName(),
            (newName) -> signature.modify(existing-> existing.setName(newName)));
  }

  private ParameterTable.UiModel createParams()
  {
    // The table gets a fresh ArrayList copy on each read, so edits in the table do not touch the
    // signature's list until set hands the new list to modify.
    Supplier<List<VariableDesc>> get = () -> new ArrayList<>(signature.get().getInputParameters());
    Consumer<List<VariableDesc>> set = vars -> signature.modify(existing -> existing.setInputParameters(vars));
    return new ParameterTable.UiModel(get, set, IIvyProject.of(IProcessModelVersion.of(configurator.project)));
  }

  private UiMappingCodeModel createMappingCode()
  {
    return (UiMappingCodeModel)new IvyUiModelFactory()
            .mappingCode(
                    configurator.getElement()::getParameterMappings,
                    configurator.getElement()::setParameterMappings, 
                    configurator.scriptModel)
            .withValidator(validate())
            .dependsOnValueOf(params);
  }

  /**
   * One UiModelValidation is created per call and captured, so every evaluation of the returned
   * supplier reuses it and builds the validator from the configurator and the result object it is
   * handed.
   */
  private Supplier<ValidationState> validate()
  {
    UiModelValidation<InputParamValidator> modelValidation = new UiModelValidation<>(
            result -> new InputParamValidator(configurator, result));
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(InputParamValidator::validate);
    return validate;
  }
}
