/*
 * Inscription editor for a process annotation with a single Name tab. One AnnotationConfigurator
 * is created in the constructor and shared with that tab, and it writes its values into the model
 * after the base class has finished applying.
 */
package ch.veltavan.ivy.designer.inscription.ui.artifact;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.artifact.AnnotationConfigurator;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorAnnotation extends BasicInscriptionEditor<ProcessAnnotation>
{
  private final AnnotationConfigurator elementConfigurator;

  public InscriptionEditorAnnotation(ProcessAnnotation arc, IIvyProject ivyProject)
  {
    super(arc, ivyProject);
    
    // The NameTab gets this same instance, so tab edits and the later applyToModel act on one
    // configurator.
    this.elementConfigurator = new AnnotationConfigurator(arc, configuratorContext(ivyProject));
    addTab(new NameTab(this.elementConfigurator));
  }

  @Override
  public String getHelpID()
  {
    return "note";
  }
  
  @Override
  protected void finishApplyToModel(IProcessConfigurator configurator)
  {
    // The base class applies first; only then does the annotation configurator write its own
    // values into the model.
    super.finishApplyToModel(configurator);
    this.elementConfigurator.applyToModel();
  }
  
}
