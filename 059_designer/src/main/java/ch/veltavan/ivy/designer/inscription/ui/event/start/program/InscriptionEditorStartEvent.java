/*
 * Inscription editor for a program start element, with a name tab, a start tab and an external
 * bean tab added in that order, all backed by one ProgramStartConfigurator. A JavaBeanAWTNotifier
 * links the start tab's Java class combo to the external bean tab, so a new class choice reaches
 * that tab as a property change event. On apply, the base editor finishes first, then the bean tab
 * is told of the change, then the configurator writes to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.program;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.extension.ExternalBeanTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.start.pi.ProgramStartConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorStartEvent extends BasicInscriptionEditor<ProgramStart>
{
  private final ProgramStartConfigurator configurator;
  private final ExternalBeanTab swingEditorTab;

  public InscriptionEditorStartEvent(ProgramStart startEvent, IIvyProject ivyProject)
  {
    super(startEvent, ivyProject);
    this.configurator = new ProgramStartConfigurator(startEvent, configuratorContext(ivyProject));
    addTab(new NameTab(configurator));
    PiStartTab startTab = addTab(new PiStartTab(configurator));
    // The notifier must hook the combo before the bean tab is built with it, so that class choices
    // made in the start tab reach that tab.
    var notifier = new JavaBeanAWTNotifier(configurator.toJavaBeanConfigurator());
    notifier.notify(startTab.model.javaModel.javaClass);
    swingEditorTab = addTab(new ExternalBeanTab(configurator.toJavaBeanConfigurator(), notifier));
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    super.finishApplyToModel(configurator);
    // The bean tab is informed before the configurator applies, so its state is in place when
    // applyToModel runs.
    swingEditorTab.configChanged();
    this.configurator.applyToModel();
  }

  @Override
  public String getHelpID()
  {
    return "program-start";
  }

}
