/*
 * Builds the editor for a program interface activity. One configurator wraps the model and feeds a
 * name tab, an activity tab and an external bean tab. The class chosen in the activity tab is
 * pushed through a notifier, which the bean tab also receives. On apply, the base class finishes
 * first, then the bean tab reports its changes, and only then does the configurator write to the
 * model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity;

import ch.veltavan.ivy.designer.inscription.ui.activity.program.PiActivityTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.program.JavaBeanAWTNotifier;
import ch.veltavan.ivy.designer.inscription.ui.extension.ExternalBeanTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.ProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorPi extends BasicInscriptionEditor<ProgramInterface>
{
  private final ProgramInterfaceConfigurator configurator;
  private final ExternalBeanTab swingEditorTab;

  public InscriptionEditorPi(ProgramInterface model, IIvyProject project)
  {
    super(model, project);
    this.configurator = new ProgramInterfaceConfigurator(model, configuratorContext(project));

    addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    PiActivityTab activityTab = addTab(new PiActivityTab(configurator));
    
    var notifier = new JavaBeanAWTNotifier(configurator.toJavaBeanConfigurator());
    // Sends the activity tab's current class once, before the bean tab exists.
    notifier.notify(activityTab.model.javaModel.javaClass);

    swingEditorTab = addTab(new ExternalBeanTab(configurator.toJavaBeanConfigurator(), notifier));
  }

  @Override
  public String getHelpID()
  {
    return "program-interface-activity";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    // Runs before applyToModel so that what the bean tab reports is in place when the configurator
    // writes.
    swingEditorTab.configChanged();
    configurator.applyToModel();
  }
}
