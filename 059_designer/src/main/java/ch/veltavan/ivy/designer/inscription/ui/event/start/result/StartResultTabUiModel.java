/*
 * Adapts a ResultConfigurator to the two models of the Result tab. Output parameters are read from
 * and written to the call signature through SignatureAccess. Result mappings are read and written
 * on the element and checked by a ResultValidator. The mapping model depends on the parameter
 * model, and both are children of the tab model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.result;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.start.ResultConfigurator;
import ch.veltavan.ivy.process.config.event.start.ResultValidator;
import ch.veltavan.ivy.process.config.event.start.SignatureAccess;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class StartResultTabUiModel
{
  public final UiTabModel tab = new UiTabModel();
  public final ResultConfigurator configurator;
  public final ParameterTable.UiModel params;
  public final UiMappingCodeModel mappingCode;
  public final SignatureAccess signature;

  StartResultTabUiModel(ResultConfigurator configurator)
  {
    this.configurator = configurator;
    this.signature = configurator.signature;

    // params must exist before createMappingCode, which declares a dependency on it.
    this.params = createParams();
    tab.addChild(this.params);

    this.mappingCode = createMappingCode();
    tab.addChild(this.mappingCode);
  }

  private final ParameterTable.UiModel createParams()
  {
    // The table gets its own mutable copy of the list, so edits reach the signature only through
    // the setter's modify call.
    Supplier<List<VariableDesc>> get = () -> new ArrayList<>(this.signature.get().getOutputParameters());
    Consumer<List<VariableDesc>> set = vars -> this.signature.modify(call -> call.setOutputParameters(vars));
    // The project for the table is derived from the configurator's project through
    // IProcessModelVersion.of and IIvyProject.of.
    return new ParameterTable.UiModel(get, set, IIvyProject.of(IProcessModelVersion.of(this.configurator.project)));
  }

  private final UiMappingCodeModel createMappingCode()
  {
    return new IvyUiModelFactory()
        .mappingCode(
                 this.configurator.getElement()::getResultMappings,
                 this.configurator.getElement()::setResultMappings,
                 this.configurator.scriptModel)
        .withValidator(validate())
        .dependsOnValueOf(this.params);
  }

  private Supplier<ValidationState> validate()
  {
    // A single UiModelValidation is created for each validate() call and captured by the returned
    // supplier. Each time the supplier runs, it applies ResultValidator::validate.
    UiModelValidation<ResultValidator> modelValidation = new UiModelValidation<>(result -> new ResultValidator(configurator, result));
    return () -> modelValidation.validateWith(ResultValidator::validate);
  }
}
