/*
 * Builds the inscription editor for a trigger call element, sharing one configurator among its
 * name, trigger and output tabs. The trigger tab forwards its name to the name tab and its return
 * type to the output tab. Unlike the sub-process call editor, it wires no decorator updater. When
 * changes are applied, the base class finishes first, then the configurator writes to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call.trigger;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.call.TriggerCallConfigurator;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorTrigger extends BasicInscriptionEditor<TriggerCall>
{
  private final TriggerCallConfigurator configurator;

  public InscriptionEditorTrigger(TriggerCall triggerCall, IIvyProject ivyProject)
  {
    super(triggerCall, ivyProject);
    // The configurator must exist before the tabs, since each tab is built from it.
    configurator = new TriggerCallConfigurator(triggerCall, configuratorContext(ivyProject));

    var nameTab = addTab(new NameTab(configurator));

    var callTab = addTab(new TriggerProcessCallTab(configurator));
    var outTab = addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));

    callTab.synchronizeNameTo(nameTab);
    callTab.synchronizeReturnTypeTo(outTab);
  }

  @Override
  public String getHelpID()
  {
    return "trigger-step";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    configurator.applyToModel();
  }
}
