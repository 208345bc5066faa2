/*
 * Builds the inscription editor for a task end element with a single name tab. The tab edits
 * through a TaskEndConfigurator, which is created once in the constructor.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.end;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.end.TaskEndConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorEndTask extends BasicInscriptionEditor<TaskEnd> {
  private final TaskEndConfigurator elementConfigurator;

  public InscriptionEditorEndTask(TaskEnd taskEnd, IIvyProject ivyProject) {
    super(taskEnd, ivyProject);
    elementConfigurator = new TaskEndConfigurator(taskEnd, configuratorContext(ivyProject));
    addTab(new NameTab(elementConfigurator));
  }

  @Override
  public String getHelpID() {
    // The task end uses the same help ID as the other plain end editors.
    return "process-end";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator) {
    super.finishApplyToModel(configurator);
    // The base step runs first; then this editor's own configurator pushes its state to the model.
    elementConfigurator.applyToModel();
  }
}
