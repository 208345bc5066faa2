package ch.veltavan.ui.model;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Model of a text field. The default text is the empty string.
 */
public class UiTextModel extends UiValueWidgetModel<UiTextModel, String> {

  public UiTextModel(Supplier<String> supplier, Consumer<String> consumer) {
    super(supplier, consumer, "");
  }

  public String getText() {
    return getValue();
  }

  public void setText(String text) {
    setValue(text);
  }

  public UiTextModel withDefaultText(String defaultText) {
    return withDefaultValue(defaultText);
  }

}
