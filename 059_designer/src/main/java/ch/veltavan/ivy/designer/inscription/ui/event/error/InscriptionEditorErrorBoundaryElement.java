/*
 * Builds the inscription editor for an error boundary event. One configurator wraps the event, and
 * three tabs are built from it or its views: name, error catch and scriptable output. The error
 * catch tab is kept in step with the name tab before it is added. On apply, the configurator's
 * applyToModel writes the collected settings back to the model.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.output.ScriptableOutputTab;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorBoundaryEventConfigurator;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.project.IIvyProject;

public class InscriptionEditorErrorBoundaryElement extends BasicInscriptionEditor<ErrorBoundaryEvent>
{
  /**
   * All three tabs edit state held here, so it is created before any tab and reused by each of
   * them.
   */
  private final ErrorBoundaryEventConfigurator configurator;

  public InscriptionEditorErrorBoundaryElement(ErrorBoundaryEvent errorBoundaryEvent, IIvyProject project)
  {
    super(errorBoundaryEvent, project);
    configurator = new ErrorBoundaryEventConfigurator(errorBoundaryEvent, configuratorContext(project));

    NameTab nameTab = new NameTab((AbstractProxyElementConfigurator) configurator);
    addTab(nameTab);
    
    ErrorCatchTab errorCatchTab = new ErrorCatchTab(configurator.toErrorCatchConfigurator());
    errorCatchTab.synchronizeNameTo(nameTab);
    addTab(errorCatchTab);
    
    addTab(new ScriptableOutputTab(configurator.toScriptConfigurator()));
  }

  @Override
  public String getHelpID()
  {
    return "error-boundary-error";
  }

  @Override
  protected void finishApplyToModel(IProcessConfigurator processConfigurator)
  {
    configurator.applyToModel();
  }
}
