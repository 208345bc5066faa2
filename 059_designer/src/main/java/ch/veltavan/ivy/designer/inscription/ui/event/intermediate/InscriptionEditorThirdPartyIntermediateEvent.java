/*
 * Builds the inscription editor for a third-party wait event. Unlike the other editors, its
 * configurator is built from the underlying project and the event, not from a configurator
 * context. The name, event, external bean, task and output tabs all read from it. Applying calls
 * the base step, then configChanged on the bean tab, then the configurator's applyToModel.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program.Pi3rdEventTab;
import ch.veltavan.ivy.designer.inscription.ui.extension.ExternalBeanTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.intermediate.ThirdPartyWaitEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorThirdPartyIntermediateEvent extends BasicInscriptionEditor<ThirdPartyWaitEvent>
{
  private final ThirdPartyWaitEventConfigurator configurator;
  /**
   * This is kept as a field so finishApplyToModel can call configChanged on it.
   */
  private final ExternalBeanTab swingEditorTab;

  public InscriptionEditorThirdPartyIntermediateEvent(ThirdPartyWaitEvent thirdPartyIntermediateEvent,
          IIvyProject project)
  {
    super(thirdPartyIntermediateEvent, project);
    configurator = new ThirdPartyWaitEventConfigurator(project.project(), thirdPartyIntermediateEvent);

    addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    addTab(new Pi3rdEventTab(configurator));
    // No notifier is passed here, unlike the program wait event editor, so this bean tab is not
    // tied to a class selector.
    swingEditorTab = addTab(new ExternalBeanTab(configurator.toJavaBeanConfigurator()));
    addTab(new SimpleTaskTab(configurator.toTaskModifierConfigurator()));
    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
  }

  @Override
  public String getHelpID()
  {
    return "wait-program-intermediate-event";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    swingEditorTab.configChanged();
    configurator.applyToModel();
  }
}
