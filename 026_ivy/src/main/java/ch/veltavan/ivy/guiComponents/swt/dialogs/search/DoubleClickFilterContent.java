/*
 * Selection dialog content that adds text filtering and confirms on double click. A double-clicked
 * element calls the owning dialog's okPressed, just as the OK button would, and the typed filter
 * text is applied through a DefaultViewerFilter built on the given text field.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import ch.veltavan.ivy.guiComponents.swt.dialogs.DefaultViewerFilter;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DoubleClickFilterContent extends FilterableSelectionAndNewDialogContent
{

  private final AbstractSelectionDialog dialog;

  public DoubleClickFilterContent(Composite parent, AbstractSelectionDialog dialog, IStructuredContentProvider contentProvider)
  {
    super(parent, SWT.NONE, contentProvider);
    this.dialog = dialog;
  }

  @Override
  protected void elementDoubleClicked()
  {
    dialog.okPressed();
  }

  @Override
  public ViewerFilter createFilter(Text filterText)
  {
    return new DefaultViewerFilter(filterText);
  }

}
