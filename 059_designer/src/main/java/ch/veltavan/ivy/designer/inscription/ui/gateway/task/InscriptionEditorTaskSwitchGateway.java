/*
 * Builds the inscription editor for a task switch gateway around a single
 * TaskSwitchGatewayConfigurator, which every tab reads and edits through views derived from it.
 * Tabs appear in the order they are added: name, output script, tasks, case and end page. When the
 * editor applies its edits, the superclass step runs first and the configurator then writes its
 * state into the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.gateway.task;

import ch.veltavan.ivy.designer.inscription.ui.common.end.EndPageTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.CaseTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.gateway.TaskSwitchGatewayConfigurator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.swt.graphics.Point;

public class InscriptionEditorTaskSwitchGateway extends BasicInscriptionEditor<TaskSwitchGateway>
{
  /**
   * Created once in the constructor and shared by all tabs, so edits made in any tab reach the
   * same configurator that finishApplyToModel applies.
   */
  private final TaskSwitchGatewayConfigurator configurator;

  public InscriptionEditorTaskSwitchGateway(TaskSwitchGateway taskSwitchGateway, IIvyProject context)
  {
    super(taskSwitchGateway, context);
    // Must be assigned before the tabs are built, because each tab takes this configurator or a
    // view of it.
    configurator = new TaskSwitchGatewayConfigurator(taskSwitchGateway, configuratorContext(context));

    addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
    addTab(new TasksTab(configurator));
    addTab(new CaseTab(configurator.toCaseModifierConfigurator()));
    addTab(new EndPageTab(configurator.toPageModifierConfigurator()));
  }

  @Override
  public String getHelpID()
  {
    return "task-switch-gateway";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfig)
  {
    // The inherited apply step runs before this configurator writes its own state to the model.
    super.finishApplyToModel(processConfig);
    configurator.applyToModel();
  }

  @Override
  public Point getInitialSize()
  {
    // Starting width 700 and height 850 in pixels for the editor's shell.
    return new Point(700, 850);
  }
}
