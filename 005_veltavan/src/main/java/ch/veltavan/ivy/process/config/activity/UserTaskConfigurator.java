/*
 * Configures a user task by building script inscription models and registering them in
 * scriptingImpl under fixed keys, together with a task modifier. The keys are 'case', 'call' and
 * 'output'. The call model takes the target dialog's parameters as its output variables. The
 * output model adds the dialog's results as extra inputs beside its default outputs. The
 * to...Configurator methods wrap these shared models in case, call and script configurators and
 * build a new one per call, while the task modifier is a single instance reused.
 */
package ch.veltavan.ivy.process.config.activity;

import ch.veltavan.ivy.IvyConstants;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.activity.call.dialog.CallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.dialog.TargetDialogScripting;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.element.activity.UserTask;

public class UserTaskConfigurator extends AbstractProxyElementConfigurator<UserTask>
        implements CallConfigurator.ConfigurableCall, ScriptableOutputConfigurator.ConfigurableScriptOutput,
        CaseModifierConfigurator.ConfigurableCaseModifier, TaskModifierConfigurator.ConfigurableTaskModifier {

  /**
   * As a field initializer this runs after super(...) returns and before the constructor body, so
   * scriptModelBuilder() already sees the initialized base class.
   */
  private final TaskModifierConfigurator taskModifier = TaskModifierConfigurator.createSingleTaskCreator(this,
          scriptModelBuilder());

  private final IvyScriptInscriptionModel scriptModel;
  private final IvyScriptInscriptionModel outputModel;
  private final IvyScriptInscriptionModel callModel;

  public UserTaskConfigurator(UserTask processElement, ElementConfiguratorContext ctx) {
    super(processElement, ctx);

    var scriptBuilder = scriptModelBuilder();
    scriptModel = scriptBuilder.toModel();
    
    // One TargetDialogScripting feeds both the call parameters and the output inputs, so both
    // models describe the same target dialog.
    var dialogScripting = new TargetDialogScripting(this);
    var callScript = scriptModelBuilder();
    callScript.outputVariablesSupplier(dialogScripting.getParamSupplier());
    callModel = callScript.toModel();
    
    var outScript = scriptModelBuilder().addDefaultOutputVariables();
    outScript.additionalInputVariablesSuppliers(dialogScripting.getResultSupplier());
    outputModel = outScript.toModel();

    // Registration comes last, after all three models are assigned, so none of the keys is put
    // with a null model.
    scriptingImpl.putTask(taskModifier);
    scriptingImpl.put("case", scriptModel);
    scriptingImpl.put("call", callModel);
    scriptingImpl.put("output", outputModel);
  }

  @Override
  public CaseModifierConfigurator toCaseModifierConfigurator() {
    return new CaseModifierConfigurator(this, scriptModel);
  }

  @Override
  public TaskModifierConfigurator toTaskModifierConfigurator() {
    return taskModifier;
  }

  @Override
  public CallConfigurator toCallConfigurator() {
    // The call configurator is always tied to the JSF-based view technology.
    return new CallConfigurator(this, callModel, IvyConstants.ViewTechnology.JSFBASED);
  }

  @Override
  public ScriptableOutputConfigurator toScriptConfigurator() {
    return new ScriptableOutputConfigurator(this, outputModel);
  }

}
