/*
 * Wraps the output mapping of a scriptable element as a validated mapping-code UI model and
 * registers it as the only child of its own tab model.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.output;

import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Supplier;

public class ScriptableOutputUiModel
{
  public final UiMappingCodeModel mappingCode;
  /**
   * Initialized at declaration, so it already exists when the constructor adds the mapping model
   * to it.
   */
  public final UiTabModel tab = new UiTabModel();

  private ScriptableOutputConfigurator configurator;

  public ScriptableOutputUiModel(ScriptableOutputConfigurator configurator)
  {
    // Must be set before createMappingCode, which reads it.
    this.configurator = configurator;
    mappingCode = createMappingCode();
    tab.addChild(mappingCode);
  }

  private UiMappingCodeModel createMappingCode()
  {
    // The element is fetched once here, so getOutput and setOutput stay bound to that element; the
    // configurator's default mapping becomes the model's default value.
    return new IvyUiModelFactory()
      .mappingCode(configurator.getElement()::getOutput, configurator.getElement()::setOutput, configurator.scriptModel)
      .withValidator(validate())
      .withDefaultValue(configurator.getDefaultMapping());
  }

  private Supplier<ValidationState> validate()
  {
    // Built once; each validation builds a new ScriptableOutputValidator from the configurator and
    // the result it is handed.
    UiModelValidation<ScriptableOutputValidator> modelValidation = new UiModelValidation<ScriptableOutputValidator>(
            result -> new ScriptableOutputValidator(configurator, result));
    return () -> modelValidation.validateWith(validator -> validator.validate());
  }
}
