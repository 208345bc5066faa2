/*
 * UI model for the code tab. It exposes the element's script code as an editor model and its sudo
 * flag as a check box model, and adds both to the tab. Code reads and writes go through the
 * element's output. Validation builds a ScriptableOutputValidator from the scriptable output view
 * of the configurator.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.script;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.script.ScriptConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class ScriptCodeUiModel extends UiModel<Script, ScriptConfigurator>
{
  public final UiScriptEditorModel script;
  public final UiCheckboxModel executeAsSystem;

  public ScriptCodeUiModel(ScriptConfigurator configurator)
  {
    super(configurator);

    // The scriptable output view supplies both the validator and the script model the editor works
    // against.
    var outConfigurator = configurator.toScriptConfigurator();
    script = createScriptModel(outConfigurator);
    executeAsSystem = create().checkbox(model::isSudo, model::setSudo);

    tab.addChild(script)
      .addChild(executeAsSystem);
  }

  private UiScriptEditorModel createScriptModel(ScriptableOutputConfigurator outConfigurator)
  {
    Supplier<String> getter = () -> model.getOutput().getCode();
    // The output is replaced via setCode and stored back with setOutput instead of being changed
    // in place.
    Consumer<String> setter = newCode -> model.setOutput(model.getOutput().setCode(newCode));

    UiModelValidation<ScriptableOutputValidator> modelValidation = new UiModelValidation<>(
      ctx -> new ScriptableOutputValidator(outConfigurator, ctx));
    // Reads the code from the element when validation runs, so the latest edit is the one checked.
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(
      validator -> validator.validateCode(outConfigurator.getElement().getOutput().getCode()));

    // The cast expects withValidator on a script editor model to return a UiScriptEditorModel.
    return (UiScriptEditorModel) create().scriptEditor(getter, setter, outConfigurator.scriptModel)
      .withValidator(validate);
  }
}
