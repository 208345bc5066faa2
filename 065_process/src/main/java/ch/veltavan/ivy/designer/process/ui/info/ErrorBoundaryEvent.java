/*
 * Returns InscriptionEditorErrorBoundaryElement as its editor class; all other behaviour is
 * inherited from UIInfoBuffered.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.error.InscriptionEditorErrorBoundaryElement;

public class ErrorBoundaryEvent extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorErrorBoundaryElement> getEditor()
  {
    return InscriptionEditorErrorBoundaryElement.class;
  }
}
