/*
 * Handles the "openPage" action by passing the action payload unchanged to OpenDocument for the
 * selected project. project().get() cannot fail here because the base class only runs this when a
 * project is present.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action;

import ch.veltavan.ivy.designer.inscription.ui.view.action.open.OpenDocument;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.model.BaseElement;

public class OpenDocActionHandler extends SwtInscriptionActionHandler
{
  private static final String ID = "openPage";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    new OpenDocument(selection.project().get()).open(action.payload());
  }

}
