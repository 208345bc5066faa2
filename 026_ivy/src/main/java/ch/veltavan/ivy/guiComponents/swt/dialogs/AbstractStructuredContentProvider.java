package ch.veltavan.ivy.guiComponents.swt.dialogs;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Base of the content providers of the selection dialogs: subclasses only answer the elements of
 * the input; a change of input and disposing need nothing.
 */
public abstract class AbstractStructuredContentProvider implements IStructuredContentProvider
{
  @Override
  public void dispose()
  {
    // nothing to release
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    // the elements are computed from the input on each call
  }
}
