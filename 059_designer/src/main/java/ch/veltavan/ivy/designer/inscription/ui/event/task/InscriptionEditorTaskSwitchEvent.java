/*
 * Builds the inscription dialog for a task switch event. It creates one
 * TaskSwitchEventConfigurator for the element and gives each tab its matching view of it: name,
 * script output, task, case and end page. On apply, the base class's finishing steps run first,
 * and then the configurator writes its collected changes to the element.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.task;

import ch.veltavan.ivy.designer.inscription.ui.common.end.EndPageTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CaseTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskSwitchEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.swt.graphics.Point;

public class InscriptionEditorTaskSwitchEvent extends BasicInscriptionEditor<TaskSwitchEvent>
{
  private final TaskSwitchEventConfigurator configurator;

  public InscriptionEditorTaskSwitchEvent(TaskSwitchEvent taskSwitchEvent, IIvyProject ivyProject)
  {
    super(taskSwitchEvent, ivyProject);
    this.configurator = new TaskSwitchEventConfigurator(taskSwitchEvent, configuratorContext(ivyProject));

    // The name tab expects an AbstractProxyElementConfigurator, so the configurator is cast; this
    // fails at runtime if it is not one.
    addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
    addTab(new TaskTab(configurator.toTaskModifierConfigurator()));
    addTab(new CaseTab(configurator.toCaseModifierConfigurator()));
    addTab(new EndPageTab(configurator.toPageModifierConfigurator()));
  }

  @Override
  public String getHelpID() {
    return "task-switch-event";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator) {
    super.finishApplyToModel(processConfigurator);
    // Runs after super so the configurator's changes are written after the base class has finished
    // its own apply steps.
    configurator.applyToModel();
  }

  @Override
  public Point getInitialSize() {
    // Fixed starting size of the dialog: 700 pixels wide by 850 high.
    return new Point(700, 850);
  }
}
