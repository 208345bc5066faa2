/*
 * Base for a selection dialog's body: subclasses accept an input object and report the currently
 * selected element.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import org.eclipse.swt.widgets.Composite;

public abstract class SelectionDialogContent extends Composite
{
  public SelectionDialogContent(Composite parent, int style)
  {
    super(parent, style);
  }
  
  public abstract Object getSelectedElement();
  
  public abstract void setInput(Object input);
}
