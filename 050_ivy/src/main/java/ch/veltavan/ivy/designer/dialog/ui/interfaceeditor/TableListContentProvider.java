package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of a table whose input is an {@link ISimpleList}, in the list's order. Any other input
 * gives no rows.
 */
public class TableListContentProvider implements IStructuredContentProvider {

  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof ISimpleList<?> list) {
      return list.toArray();
    }
    return new Object[0];
  }
}
