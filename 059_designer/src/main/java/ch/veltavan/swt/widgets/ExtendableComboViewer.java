package ch.veltavan.swt.widgets;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo viewer whose list of choices can be extended by the user: after
 * {@link #withUserInput()}, a text typed into the combo that names none of the choices is the
 * selection (a <code>String</code>), and a <code>String</code> selection that is none of the choices
 * is shown as the text of the combo.
 */
public class ExtendableComboViewer extends ComboViewer
{
  private boolean userInput;

  private boolean settingText;

  public ExtendableComboViewer(Composite parent, int style)
  {
    super(parent, style);
  }

  /**
   * Lets the user type values that are not among the choices.
   *
   * @return this viewer
   */
  public ExtendableComboViewer withUserInput()
  {
    if (!userInput)
    {
      userInput = true;
      getCombo().addModifyListener(event -> {
        if (!settingText && getCombo().getSelectionIndex() < 0)
        {
          fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
        }
      });
    }
    return this;
  }

  @Override
  public ISelection getSelection()
  {
    ISelection selection = super.getSelection();
    if (userInput && selection.isEmpty() && !getCombo().isDisposed())
    {
      String text = getCombo().getText();
      if (!text.isEmpty())
      {
        return new StructuredSelection(text);
      }
    }
    return selection;
  }

  @Override
  public void setSelection(ISelection selection, boolean reveal)
  {
    super.setSelection(selection, reveal);
    if (userInput && super.getSelection().isEmpty() && selection instanceof IStructuredSelection structured
            && structured.getFirstElement() instanceof String text)
    {
      settingText = true;
      try
      {
        getCombo().setText(text);
      }
      finally
      {
        settingText = false;
      }
    }
  }
}
