/*
 * Builds the inscription editor for a web service end element, which offers only a name tab. That
 * tab is backed by a WebserviceEndConfigurator created from the element and the project context.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.end;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceEndConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorEndWS extends BasicInscriptionEditor<WebserviceEnd> {
  private final WebserviceEndConfigurator configurator;

  public InscriptionEditorEndWS(WebserviceEnd webServiceEnd, IIvyProject ivyProject) {
    super(webServiceEnd, ivyProject);
    configurator = new WebserviceEndConfigurator(webServiceEnd, configuratorContext(ivyProject));
    addTab(new NameTab(configurator));
  }

  @Override
  public String getHelpID() {
    return "process-end";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator) {
    super.finishApplyToModel(processConfigurator);
    configurator.applyToModel();
  }

}
