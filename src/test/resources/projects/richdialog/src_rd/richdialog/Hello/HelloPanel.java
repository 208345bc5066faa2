package richdialog.Hello;

import ch.veltavan.ivy.richdialog.rdpanels.RichDialogGridBagPanel;
import ch.veltavan.ivy.richdialog.widgets.components.RButton;
import ch.veltavan.ivy.richdialog.widgets.components.RLabel;
import ch.veltavan.ivy.richdialog.widgets.components.RTextField;

/** The panel of the rich dialog Hello: a label, a text field bound to the note and a button that ends the dialog. */
public class HelloPanel extends RichDialogGridBagPanel
{
  private static final long serialVersionUID = 1L;

  // the widget paths of the event mappings (e.g. ~.okButton) name the panel's fields
  private RLabel noteLabel = new RLabel("Note:");
  private RTextField noteField = new RTextField();
  private RButton okButton = new RButton("OK");

  public HelloPanel()
  {
    noteLabel.setName("noteLabel");
    noteField.setName("noteField");
    noteField.setText("");
    noteField.setColumns(20);
    okButton.setName("okButton");
    add(noteLabel);
    add(noteField);
    add(okButton);
  }
}
