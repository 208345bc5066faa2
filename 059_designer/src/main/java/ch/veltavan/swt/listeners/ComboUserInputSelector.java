package ch.veltavan.swt.listeners;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Turns text the user typed into an editable combo into a selection of the viewer: when the user
 * presses Enter or leaves the combo, {@link #toObject(String)} makes an element of the text; an
 * element (not <code>null</code>) is added to the viewer and selected.
 */
public abstract class ComboUserInputSelector implements Listener
{
  private final ComboViewer viewer;

  protected ComboUserInputSelector(ComboViewer viewer)
  {
    this.viewer = viewer;
    Combo combo = viewer.getCombo();
    combo.addListener(SWT.DefaultSelection, this);
    combo.addListener(SWT.FocusOut, this);
  }

  /**
   * @return the element the text stands for, or <code>null</code> if it stands for none that is not
   *         already in the combo
   */
  protected abstract Object toObject(String userText);

  @Override
  public void handleEvent(Event event)
  {
    Combo combo = viewer.getCombo();
    if (combo.isDisposed() || combo.getSelectionIndex() >= 0)
    {
      return;
    }
    Object element = toObject(combo.getText());
    if (element != null)
    {
      viewer.add(element);
      viewer.setSelection(new StructuredSelection(element), true);
    }
  }
}
