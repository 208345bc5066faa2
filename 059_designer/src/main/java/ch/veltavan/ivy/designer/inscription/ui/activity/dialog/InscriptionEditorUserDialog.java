/*
 * Builds the inscription editor for a dialog call element. One DialogCallConfigurator is created
 * for the element, and the Name, Call and output tabs each work on a view of it. The Call tab is
 * then linked so its dialog choice drives the element name and the output mapping. On apply, the
 * base class finishes first, then the shared configurator writes its state to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.dialog;

import ch.veltavan.ivy.designer.inscription.ui.activity.dialog.call.CallTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.activity.call.dialog.DialogCallConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorUserDialog extends BasicInscriptionEditor<DialogCall>
{
  private final DialogCallConfigurator configurator;

  public InscriptionEditorUserDialog(DialogCall element, IIvyProject project)
  {
    super(element, project);
    // The configurator must exist before any tab is added, because every tab below wraps one of
    // its views.
    configurator = new DialogCallConfigurator(element, configuratorContext(project));

    // NameTab takes the configurator through the AbstractProxyElementConfigurator type, so this
    // cast relies on DialogCallConfigurator being one.
    var nameTab = addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    var callTab = addTab(new CallTab(configurator.toCallConfigurator()));
    // Both tabs must exist before they are linked, so this step follows the addTab calls.
    callTab.synchronizeNameTo(nameTab);

    var outTab = addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
    callTab.synchronizeReturnTypeTo(outTab);
  }

  @Override
  public String getHelpID()
  {
    return "user-dialog";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    // The configurator's own state is applied after the base class has applied its part.
    configurator.applyToModel();
  }
}
