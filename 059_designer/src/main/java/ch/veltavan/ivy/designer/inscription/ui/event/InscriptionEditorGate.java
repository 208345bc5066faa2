/*
 * Builds the inscription editor for an embedded event: an EmbeddedEventConfigurator made from the
 * element and the project's configurator context backs the single name tab added here. On apply,
 * the base class finishes first and the configurator then writes the tab's edits back to the
 * element.
 */
package ch.veltavan.ivy.designer.inscription.ui.event;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.EmbeddedEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.EmbeddedEvent;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorGate extends BasicInscriptionEditor<EmbeddedEvent>
{
  private final EmbeddedEventConfigurator elementConfigurator;

  public InscriptionEditorGate(EmbeddedEvent gate, IIvyProject ivyProject)
  {
    super(gate, ivyProject);
    // Assigned before addTab so the NameTab receives a ready configurator.
    this.elementConfigurator = new EmbeddedEventConfigurator(gate, configuratorContext(ivyProject));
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
    super.finishApplyToModel(configurator);
    this.elementConfigurator.applyToModel();
  }

}
