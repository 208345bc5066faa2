/*
 * Builds the inscription editor for an error start event, set up like the boundary event editor. A
 * name tab, an error catch tab kept in step with the name, and an output tab all draw on one
 * ErrorStartEventConfigurator. Applying runs the base class step, then the configurator's
 * applyToModel.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorStartEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorErrorStartElement extends BasicInscriptionEditor<ErrorStartEvent>
{
  private final ErrorStartEventConfigurator configurator;

  public InscriptionEditorErrorStartElement(ErrorStartEvent errorStart, IIvyProject project)
  {
    super(errorStart, project);
    // Created from the project's configurator context; each tab below takes it or a view derived
    // from it.
    configurator = new ErrorStartEventConfigurator(errorStart, configuratorContext(project));

    NameTab nameTab = new NameTab((AbstractProxyElementConfigurator) configurator);
    addTab(nameTab);
    
    ErrorCatchTab errorCatchTab = new ErrorCatchTab(configurator.toErrorCatchConfigurator());
    // The catch tab is linked to the name tab before it is registered.
    errorCatchTab.synchronizeNameTo(nameTab);
    addTab(errorCatchTab);

    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
  }

  @Override
  public String getHelpID()
  {
    return "error-start";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    super.finishApplyToModel(processConfigurator);
    configurator.applyToModel();
  }
}
