package ch.veltavan.ui.model;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Creates the widget models. Each model reads its value from the supplier and writes it through
 * the consumer.
 */
public class UiModelFactory {

  public UiTextModel text(Supplier<String> supplier, Consumer<String> consumer) {
    return new UiTextModel(supplier, consumer);
  }

  public UiCheckboxModel checkbox(Supplier<Boolean> supplier, Consumer<Boolean> consumer) {
    return new UiCheckboxModel(supplier, consumer);
  }

  public <T> UiComboModel<T> combo(Supplier<T> supplier, Consumer<T> consumer, List<T> items) {
    return new UiComboModel<T>(supplier, consumer, items);
  }

  @SafeVarargs
  public final <T> UiComboModel<T> combo(Supplier<T> supplier, Consumer<T> consumer, T... items) {
    return new UiComboModel<T>(supplier, consumer, Arrays.asList(items));
  }

  /**
   * The values are read from the supplier each time the combo is filled.
   */
  public <T> UiComboModel<T> combo(Supplier<T> supplier, Consumer<T> consumer, UiComboModel.ListSupplier<T> items) {
    return new UiComboModel<T>(supplier, consumer, items);
  }

  /**
   * The values are read from the supplier each time the combo is filled.
   */
  public <T> UiComboModel<T> combo(Supplier<T> supplier, Consumer<T> consumer, Supplier<T[]> items) {
    UiComboModel.ListSupplier<T> list = () -> Arrays.asList(items.get());
    return new UiComboModel<T>(supplier, consumer, list);
  }

  public <T> UiRadioModel<T> radio(Supplier<T> supplier, Consumer<T> consumer, T[] values) {
    return new UiRadioModel<T>(supplier, consumer, values);
  }

  public UiActionModel action(Runnable action) {
    return new UiActionModel(action);
  }

  public UiLabelModel label(Supplier<String> text) {
    return new UiLabelModel(text);
  }

  public UiGroupModel group() {
    return new UiGroupModel();
  }

  public <I, O> UiDialogModel<I, O> dialog() {
    return new UiDialogModel<>();
  }

  /**
   * A table column showing the text of a row; an edit builds the new row from the old one and
   * the text entered.
   */
  public <T> UiTableColumnModel<T> column(Function<T, String> textProvider,
          Function<UiTableColumnModel.Edit<T>, T> editor) {
    return new UiTableColumnModel<>(textProvider, editor);
  }

}
