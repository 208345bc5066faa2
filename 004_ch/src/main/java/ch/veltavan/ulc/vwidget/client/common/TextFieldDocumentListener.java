/*
 * Notifies the server side on every change to a text field's document, whether an insert, a
 * removal or an attribute change, by invoking "textChanged" with no arguments on the field's UI
 * proxy.
 */
package ch.veltavan.ulc.vwidget.client.common;

import com.solvozo.base.client.UITextField;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextFieldDocumentListener implements DocumentListener
{

  private UITextField fUIComponent;

  public TextFieldDocumentListener(UITextField uiTextField)
  {
    fUIComponent = uiTextField;
  }

  @Override
  public void changedUpdate(DocumentEvent e)
  {
    updateComponent();
  }

  @Override
  public void insertUpdate(DocumentEvent e)
  {
    updateComponent();
  }

  @Override
  public void removeUpdate(DocumentEvent e)
  {
    updateComponent();
  }

  private void updateComponent()
  {
    // a listener without a client half sends nothing
    if (fUIComponent == null)
    {
      return;
    }
    // One call goes out per document event, with no text attached.
    fUIComponent.invokeULC(1, "textChanged", new Object[] {});
  }
}
