/*
 * Builds the inscription editor for a user task element, which combines task and case settings
 * with a dialog call. One UserTaskConfigurator is created, and the Name, Task, Case, Call and
 * output tabs each receive a view of it. The Call tab is linked to the Name tab and the output
 * tab, so choosing a dialog can rename the element and the chosen start method feeds the output
 * mapping. On apply, the base class runs first, then the configurator writes to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.dialog;

import ch.veltavan.ivy.designer.inscription.ui.activity.dialog.call.CallTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CaseTab;
import ch.veltavan.ivy.designer.inscription.ui.event.task.TaskTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.UserTaskConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorUserTask extends BasicInscriptionEditor<UserTask>
{
  private final UserTaskConfigurator configurator;

  public InscriptionEditorUserTask(UserTask element, IIvyProject project)
  {
    super(element, project);
    // All tabs share this one configurator, so it is created before the first addTab.
    configurator = new UserTaskConfigurator(element, configuratorContext(project));

    // The cast requires UserTaskConfigurator to be an AbstractProxyElementConfigurator, which is
    // the type NameTab accepts.
    var nameTab = addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    addTab(new TaskTab(configurator.toTaskModifierConfigurator()));
    addTab(new CaseTab(configurator.toCaseModifierConfigurator()));
    var callTab = addTab(new CallTab(configurator.toCallConfigurator()));
    // The link needs both the Call tab and the Name tab, so it comes after both have been added.
    callTab.synchronizeNameTo(nameTab);

    var outTab = addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
    // This makes the output tab's mapping code depend on the Call tab's start-method combo.
    callTab.synchronizeReturnTypeTo(outTab);
  }

  @Override
  public String getHelpID()
  {
    return "user-task";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    // The configurator is applied only after the base class has finished its own apply step.
    configurator.applyToModel();
  }
}
