/*
 * UI model behind the output tab of a script step. It exposes the element's output mappings as a
 * tree-table model, reading and writing them through the configurator's element. It validates the
 * mappings with a ScriptableOutputValidator that is built for each validation context.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.script;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.script.ScriptConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.ui.model.UiMappingTreeTableModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class OutputScriptUiModel extends UiModel<Script, ScriptConfigurator>
{
  public UiMappingTreeTableModel outputMapping;
  private UiModelValidation<ScriptableOutputValidator> modelValidation;

  protected OutputScriptUiModel(ScriptConfigurator configurator)
  {
    super(configurator);
    modelValidation = new UiModelValidation<>(ctx -> new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx));

    Supplier<Mappings> getter = () -> model.getOutput().getMappings();
    // The output is not edited in place: setMappings yields an output that is then stored back
    // with setOutput.
    Consumer<Mappings> setter = mappings -> model.setOutput(model.getOutput().setMappings(mappings));
    // The tree table uses the configurator's script model. Its default value is taken from the
    // default mapping of the scriptable output configurator.
    outputMapping = create().mappingTreeTable(getter, setter, configurator.scriptModel)
      .withValidator(this::validateOutputMappings)
      .withDefaultValue(configurator.toScriptConfigurator().getDefaultMapping().getMappings());
    tab.addChild(outputMapping);
  }

  /**
   * Validates the mappings the configurator's element holds at call time, so the check sees the
   * latest setter call rather than a snapshot.
   */
  private ValidationState validateOutputMappings()
  {
    return modelValidation.validateWith(validator -> validator.validateMappings(configurator.getElement().getOutput().getMappings()));
  }

}
