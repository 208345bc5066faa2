package ch.veltavan.ui.model;

import java.util.function.Supplier;

/**
 * Model of a read-only label; its text is computed by the supplier.
 */
public class UiLabelModel extends UiValueWidgetModel<UiLabelModel, String> {

  public UiLabelModel(Supplier<String> supplier) {
    super(supplier, text -> {}, "");
  }

  public String getText() {
    return getValue();
  }

}
