/*
 * Handles the "openEndPage" action by handing the payload to an OpenEndPage built from the
 * selected project and process.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action;

import ch.veltavan.ivy.designer.inscription.ui.view.action.open.OpenEndPage;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.model.BaseElement;

public class OpenEndPageActionHandler extends SwtInscriptionActionHandler
{
  private static final String ID = "openEndPage";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    // The base class checks only the project, so process().get() throws NoSuchElementException
    // when no process is selected.
    new OpenEndPage(selection.project().get(), selection.process().get()).open(action.payload());
  }

}
