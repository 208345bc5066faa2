/*
 * Inscription editor for a message gate node with a single Name tab. One MessageGateConfigurator
 * is created in the constructor, shared with that tab, and applied to the model after the base
 * class has finished applying.
 */
package ch.veltavan.ivy.designer.inscription.ui.artifact;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.artifact.MessageGateConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorMessageGate extends BasicInscriptionEditor<NodeElement>
{
  private final MessageGateConfigurator elementConfigurator;

  public InscriptionEditorMessageGate(NodeElement messageGate, IIvyProject ivyProject)
  {
    super(messageGate, ivyProject);
    
    // The NameTab gets this same instance, so tab edits and the later applyToModel act on one
    // configurator.
    this.elementConfigurator = new MessageGateConfigurator(messageGate, configuratorContext(ivyProject));
    addTab(new NameTab(this.elementConfigurator));
  }

  @Override
  public String getHelpID()
  {
    return "";
  }
  
  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    // Base class applies first, then the gate configurator writes its own values.
    super.finishApplyToModel(configurator);
    this.elementConfigurator.applyToModel();
  }

}
