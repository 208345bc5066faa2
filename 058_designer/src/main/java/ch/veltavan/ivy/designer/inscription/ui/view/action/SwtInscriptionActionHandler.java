/*
 * Base class for inscription action handlers. It accepts only the inscription LSP endpoint and
 * resolves the element selection from the action's context. When a project is selected, it runs
 * the subclass's swtRunnable asynchronously on the SWT thread. fireChange lets subclasses mark a
 * process as changed after they modify it.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.lsp.common.action.LspActionHandler;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import java.util.Objects;

public abstract class SwtInscriptionActionHandler implements LspActionHandler
{
  @Override
  public boolean canHandle(String endpoint)
  {
    return Objects.equals("/ivy-inscription-lsp", endpoint);
  }

  @Override
  public void execute(ActionContext action)
  {
    // The selection is resolved here, on the calling thread, and captured by the runnable below.
    ElementSelection<BaseElement> selection = ElementSelection.resolve(() -> (InscriptionElementContext) action.context(), BaseElement.class);
    if (selection.project().isEmpty())
    {
      return;
    }
    // asyncExec queues the work and returns at once, so execute does not wait for the UI action.
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        swtRunnable(selection, action);
      }
    }.asyncExec();
  }

  protected abstract void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action);

  protected void fireChange(IProcess process)
  {
    // Only processes that are AbstractSavableResourceDataModel instances are flagged; any other
    // IProcess is left untouched.
    if (process instanceof AbstractSavableResourceDataModel)
    {
      ((AbstractSavableResourceDataModel) process).setChanged(process);
    }
  }
}
