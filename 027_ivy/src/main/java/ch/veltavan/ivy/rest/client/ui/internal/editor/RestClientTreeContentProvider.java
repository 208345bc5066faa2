/*
 * Supplies a two-level tree to the viewer: an IRestClients input yields its REST client configs as
 * the top elements, and configs have no children. The input from the latest inputChanged call is
 * remembered and given as the parent of every config.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClients;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class RestClientTreeContentProvider implements ITreeContentProvider {
  /**
   * null until the viewer first calls inputChanged; it is replaced on each input change.
   */
  private Object rootElement;

  /** {@inheritDoc} */
  @Override
  public Object[] getChildren(Object parentElement) {
    if (parentElement instanceof IRestClients) {
      // Converts the client collection to an array on each call, so the viewer sees the list as it
      // is at that moment.
      return ((IRestClients) parentElement).getRestClients().toArray();
    }
    return new Object[0];
  }

  /** {@inheritDoc} */
  @Override
  public Object getParent(Object element) {
    if (element instanceof IRestClientConfig) {
      // Every config reports the same parent, the current viewer input, whichever collection it
      // came from.
      return rootElement;
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasChildren(Object element) {
    if (element instanceof IRestClients) {
      return !((IRestClients) element).getRestClients().isEmpty();
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof IRestClients) {
      // The top-level elements are the clients themselves, so the IRestClients input has no node
      // of its own.
      return getChildren(inputElement);
    }
    return new Object[0];
  }

  /** {@inheritDoc} */
  @Override
  public void dispose() {
    // do nothing.
  }

  /** {@inheritDoc} */
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    rootElement = newInput;
  }
}
