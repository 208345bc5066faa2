/*
 * Wraps an IvyScript editor for the extension builder, keeping the script text in an
 * AtomicReference that the UiScriptEditorModel reads and writes. init builds the SWT script editor
 * and binds it to that model, choosing single-line expression mode when the spec is not multiline.
 * Validation is lazy: the model's validator supplier creates a ScriptValidator for each validation
 * context and checks the current text against the spec's rules.
 */
package ch.veltavan.ivy.designer.inscription.ui.extension.swt;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiWidgetModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public final class IvyScriptEditorSWT implements ISwtExtensionEditor
{
  /**
   * Backing store for the script; starts empty and is reached only through the model's getter and
   * setter.
   */
  private final AtomicReference<String> text = new AtomicReference<>("");
  private final UiScriptEditorModel model;
  private final ExtensionUiBuilder.ScriptBuilder spec;

  public IvyScriptEditorSWT(IvyScriptInscriptionModel scriptModel, ExtensionUiBuilder.ScriptBuilder spec)
  {
    this.spec = spec;
    this.model = createModel(scriptModel);
  }
  

  private UiScriptEditorModel createModel(IvyScriptInscriptionModel script)
  {
    // The supplier defers validation until the model asks, so each call checks the text as it is
    // then.
    Supplier<ValidationState> validate = () -> isValid(script);
    return (UiScriptEditorModel) new UiScriptEditorModel(text::get, text::set, script).withValidator(validate);
  }
  
  private ValidationState isValid(IvyScriptInscriptionModel script)
  {
    // A new ScriptValidator is built per validation context and its validate method is run with
    // that context.
    return new UiModelValidation<ScriptValidator>(ctx -> new ScriptValidator(script, ctx)).validateWith(ScriptValidator::validate);
  }

  public String getText()
  {
    return model.getScript();
  }

  @Override
  public void setText(String text)
  {
    model.setScript(text);
  }

  @Override
  public Composite init(Composite parent)
  {
    var scriptBuilder = new IvyScriptEditorBuilder(parent);
    // Non-multiline specs get a single-line style and expression mode, matching validateExpression
    // below.
    if (!spec.isMultiline())
    {
      scriptBuilder.styleSingleLine();
      scriptBuilder.modeExpression();
    }
    var editor = scriptBuilder.toScriptEditor();
    if (!spec.isMultiline())
    {
      // Single-line editors fill the width and do not grab vertical space.
      editor.setLayoutData(new GridData(SWT.FILL, SWT.LEFT, true, false));
    }
    
    new IvySwtBinder().bind(model).to(editor);
    return editor.getControl();
  }

  @Override
  public UiWidgetModel<?> getModel()
  {
    return model;
  }

  private class ScriptValidator
  {
    private final ProcessValidationContext result;
    private final IvyScriptInscriptionModel scriptModel;
    
    public ScriptValidator(IvyScriptInscriptionModel scriptModel, ProcessValidationContext result)
    {
      this.scriptModel = scriptModel;
      this.result = result;
    }
    
    public void validate()
    {
      validate(text.get());
    }
    
    private void validate(String what)
    {
      var validator = new IvyScriptInscriptionValidator(result, scriptModel);
      // Adds a return-type check only when the spec declares a required type.
      spec.getRequiredType().ifPresent(validator::withRequiredReturnType);
      // The message pattern embeds the checked text, e.g. "Editor a + b: {0}".
      validator.withValidationText("Editor " + what+": {0}");
      if (spec.isMultiline())
      {
        validator.validateCode(what);          
      }
      else
      {
        validator.validateExpression(what);
      }
    }
  }
}
