/*
 * Builds the inscription editor for a sub-process call element. One configurator is created from
 * the element and the project context, and the name, process-call and output tabs all share it.
 * The call tab pushes its name and return type into the other two tabs and also drives decorator
 * updates. When changes are applied, the base class finishes first, then the shared configurator
 * writes its state to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call.sub;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.designer.inscription.ui.masks.DecoratorUpdater;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.call.SubProcessCallConfigurator;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorCallSub extends BasicInscriptionEditor<SubProcessCall>
{
  private final SubProcessCallConfigurator configurator;

  public InscriptionEditorCallSub(SubProcessCall callSub, IIvyProject ivyProject)
  {
    super(callSub, ivyProject);
    // The configurator is created before any tab because every tab below is built from it.
    configurator = new SubProcessCallConfigurator(callSub, configuratorContext(ivyProject));

    var nameTab = addTab(new NameTab(configurator));

    var callTab = addTab(new SubProcessCallTab(configurator));
    var outTab = addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));

    callTab.synchronizeNameTo(nameTab);
    callTab.synchronizeReturnTypeTo(outTab);
    callTab.model.wireDecoratorUpdater(new DecoratorUpdater(this, configurator));
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    // Runs after the base class finish, so the configurator writes its collected state last.
    configurator.applyToModel();
  }

  @Override
  public String getHelpID()
  {
    return "call-sub";
  }

}
