/*
 * Builds the inscription editor for a task end page element. The constructor creates one
 * TaskEndPageConfigurator from the element and the project's configurator context, and both tabs
 * work through it: the name tab directly, and the end-page tab through its page-modifier view.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.end;

import ch.veltavan.ivy.designer.inscription.ui.common.end.EndPageTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.end.TaskEndPageConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorEndPage extends BasicInscriptionEditor<TaskEndPage> {
  private final TaskEndPageConfigurator elementConfigurator;

  public InscriptionEditorEndPage(TaskEndPage endPage, IIvyProject ivyProject) {
    super(endPage, ivyProject);
    elementConfigurator = new TaskEndPageConfigurator(endPage, configuratorContext(ivyProject));
    addTab(new NameTab(elementConfigurator));
    addTab(new EndPageTab(elementConfigurator.toPageModifierConfigurator()));
  }

  @Override
  public String getHelpID() {
    return "process-end-page";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator) {
    super.finishApplyToModel(configurator);
    // This runs after the base class's finishing step, so the configurator's own applyToModel is
    // the last step when edits are applied.
    elementConfigurator.applyToModel();
  }
}
