/*
 * Context action that re-roots the reference view on the single selected node while keeping the
 * view's current direction. canActionBeAdded checks the selection and puts the element's name into
 * the menu text. run reads the selection again and sets a new RootReferenceObject on the view.
 */
package ch.veltavan.ivy.reference.ui.internal;

import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.ui.RootReferenceObject;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class FocusOnSelectionAction extends Action
{
  private final ReferenceView referenceView;

  public FocusOnSelectionAction(ReferenceView _referenceView)
  {
    super("Focus On Selected Element");
    referenceView = _referenceView;
  }

  public boolean canActionBeAdded()
  {
    IReference selectedReference = getSelectedReference();
    if (selectedReference != null)
    {
      // MessageFormat turns the doubled quotes into literal single quotes, so a reference named
      // Order gives the text Focus On 'Order'.
      setText(MessageFormat.format("Focus On ''{0}''", selectedReference.getName()));
      return true;
    }
    return false;
  }

  private IReference getSelectedReference()
  {
    ISelection selection = referenceView.getSelection();
    if (selection instanceof IStructuredSelection)
    {
      Object[] elements = ((IStructuredSelection) selection).toArray();
      // Only a selection of exactly one adaptable element counts; message-string nodes are not
      // adaptable and give null.
      if (elements.length == 1 &&
              elements[0] instanceof IAdaptable)
      {
        IAdaptable adaptable = (IAdaptable) elements[0];
        return adaptable.getAdapter(IReference.class);
      }
    }
    return null;
  }

  @Override
  public void run()
  {
    IReference selectedReference = getSelectedReference();
    if (selectedReference != null)
    {
      boolean inverse = referenceView.isInverse();
      referenceView.setRootReferenceObject(new RootReferenceObject(selectedReference, inverse));
    }
  }
}
