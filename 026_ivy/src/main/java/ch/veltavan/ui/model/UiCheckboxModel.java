/*
 * Reads a Boolean check state through the supplier and writes it through the consumer.
 */
package ch.veltavan.ui.model;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Model of a check box. The default is unchecked.
 */
public class UiCheckboxModel extends UiValueWidgetModel<UiCheckboxModel, Boolean> {

  public UiCheckboxModel(Supplier<Boolean> supplier, Consumer<Boolean> consumer) {
    super(supplier, consumer, Boolean.FALSE);
  }

  public boolean getChecked() {
    // Only Boolean.TRUE counts as checked, so a null value reads as unchecked.
    return Boolean.TRUE.equals(getValue());
  }

  public boolean isUnchecked() {
    return !getChecked();
  }

  public void setChecked(boolean checked) {
    // The primitive argument is boxed before it is stored, so this setter never writes null.
    setValue(checked);
  }

}
