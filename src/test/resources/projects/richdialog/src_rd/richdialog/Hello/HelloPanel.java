package richdialog.Hello;

import ch.veltavan.ivy.richdialog.rdpanels.RichDialogGridBagPanel;
import ch.veltavan.ivy.richdialog.widgets.components.RButton;
import ch.veltavan.ivy.richdialog.widgets.components.RLabel;
import ch.veltavan.ivy.richdialog.widgets.components.RTextField;

/** The panel of the rich dialog Hello: a label, a text field bound to the note and a button that ends the dialog. */
public class HelloPanel extends RichDialogGridBagPanel
{
  private static final long serialVersionUID = 1L;

  public HelloPanel()
  {
    RLabel label = new RLabel("Note:");
    label.setName("noteLabel");
    RTextField field = new RTextField();
    field.setName("noteField");
    field.setText("");
    RButton button = new RButton("OK");
    button.setName("okButton");
    add(label);
    add(field);
    add(button);
  }
}
