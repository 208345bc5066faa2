/*
 * Process activity that runs a rule set against part of the process data. setConfiguration must
 * run before perform, which reads the namespace and data object settings from that config without
 * a check. perform builds a rule executor for the namespace, evaluates the data object expression
 * in the current script context and passes the result to the executor. The nested Editor creates
 * the inscription fields that store both settings under the same keys perform reads.
 */
package ch.veltavan.ivy.rule.process.element;

import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.extension.impl.AbstractUserProcessExtension;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.rule.engine.api.IRuleExecutor;
import ch.veltavan.ivy.rule.engine.api.Rules;
import ch.veltavan.ivy.rule.process.element.RuleModel.Key;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

/**
 * This class provides the means to run ivy Rules from within an Engine Script.
 *
 */
public class RuleCallActivity extends AbstractUserProcessExtension {

  private ProgramConfig config;

  public void setConfiguration(ProgramConfig config) {
    this.config = config;
  }

  @Override
  public CompositeObject perform(IRequestId eventId, CompositeObject in, IIvyScriptContext ctxt)
      throws Exception {
    // The model is rebuilt from the two configured keys on every call, so edits to the
    // configuration apply to the next run.
    var model = new RuleModel(config.get(Key.NAMESPACE), config.get(Key.DATA_OBJECT));
    IRuleExecutor executor = Rules.create().namespace(model.readNamespace()).executor();
    var callInputOutput = executeIvyScript(ctxt, model.readDataObject().getRawExpression());
    executor.execute(callInputOutput);

    // The incoming data is returned as is. Any effect of the rules reaches later steps only
    // through the object the expression yielded, such as an attribute of in.
    return in;
  }

  public static class Editor extends UiEditorExtension {
    @Override
    public void initUiFields(ExtensionUiBuilder ui) {
      // Labels and fields are created in this order, so the form shows the namespace block first
      // and then the data object block.
      ui.label("Namespace").create();
      ui.textField(Key.NAMESPACE).create();
      ui.label("""
      Namespace is the dot separated path to your rules.
      
      By example: If you have a rule stored in your project 
      under '<your-project>/Rules/cinema/ticket/discount.drl'
      then the namespace to this rule is 'cinema.ticket'.""").create();

      ui.label("Data Object").create();
      ui.scriptField(Key.DATA_OBJECT).create();
      ui.label("The Data Object is the attribute of your process data, "
          + "which shall be modified by the ruleset").create();
    }
  }
}
