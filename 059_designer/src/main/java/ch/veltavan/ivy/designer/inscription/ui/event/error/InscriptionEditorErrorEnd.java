/*
 * Builds the inscription editor for an error end. An ErrorEndConfigurator backs a name tab, an
 * error thrower tab whose name follows the name tab, and a code tab. On apply, the base class step
 * runs first, then the configurator writes its state to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorEndConfigurator;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorErrorEnd extends BasicInscriptionEditor<ErrorEnd>
{
  private final ErrorEndConfigurator configurator;
  
  public InscriptionEditorErrorEnd(ErrorEnd errorEnd, IIvyProject project)
  {
    super(errorEnd, project);
    configurator = new ErrorEndConfigurator(errorEnd, configuratorContext(project));
    // addTab returns the tab it was given, so the name tab can be kept for the synchronization two
    // lines below.
    NameTab nameTab = addTab(new NameTab((AbstractProxyElementConfigurator) configurator));
    ErrorThrowerTab errorThrowerTab = addTab(new ErrorThrowerTab(configurator.toErrorThrower()));
    errorThrowerTab.synchronizeNameTo(nameTab);
    addTab(new ErrorEndCodeTab(configurator));
  }

  @Override
  public String getHelpID()
  {
    return "error-end";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    configurator.applyToModel();
  }
}
