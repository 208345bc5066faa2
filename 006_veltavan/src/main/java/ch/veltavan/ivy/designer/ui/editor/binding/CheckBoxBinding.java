/*
 * Binds a check box's selected state to a Boolean model value through ModelUiBinding. Each
 * selection event is passed to dataModifiedOnUi, which either writes the state to the model or
 * restores it from the model.
 */
package ch.veltavan.ivy.designer.ui.editor.binding;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class CheckBoxBinding extends ModelUiBinding<Boolean> implements SelectionListener
{
  private final Button checkBox;

  public CheckBoxBinding(Button checkBox, IModifyable modifyable,
          Supplier<Boolean> modelValueSupplier, Consumer<Boolean> uiValueConsumer)
  {
    super(modifyable, modelValueSupplier, uiValueConsumer);
    this.checkBox = checkBox;
    // Registered in the constructor, so the binding reacts from the moment it exists.
    checkBox.addSelectionListener(this);
  }

  @Override
  protected void setUiData(Boolean data)
  {
    // A null value would fail at unboxing, so the model supplier must yield true or false.
    checkBox.setSelection(data);
  }

  @Override
  protected Boolean getUiData()
  {
    return checkBox.getSelection();
  }

  @Override
  protected void setEnabled(boolean enabled)
  {
    checkBox.setEnabled(enabled);
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // A programmatic setSelection from setUiData does not arrive here, because only user selection
    // triggers this event.
    dataModifiedOnUi();
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e)
  {
    // not used
  }

  public Button getControl()
  {
    return checkBox;
  }

  @Override
  protected void setVisible(boolean visible)
  {
    checkBox.setVisible(visible);
  }

}
