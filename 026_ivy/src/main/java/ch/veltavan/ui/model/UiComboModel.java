package ch.veltavan.ui.model;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Model of a combo box: the selected value and the values to choose from. The values are read
 * from their supplier each time; a combo created without values keeps the ones its widget has.
 */
public class UiComboModel<T> extends UiValueWidgetModel<UiComboModel<T>, T> {

  /**
   * Supplies the values of a combo. A type of its own, so that it does not clash with a supplier
   * of an array.
   */
  @FunctionalInterface
  public interface ListSupplier<T> extends Supplier<List<T>> {
  }

  private final ListSupplier<T> items;
  /**
   * null while none is set; the widget's own labels are kept then.
   */
  private Function<T, String> displayTextProvider;

  /**
   * A combo whose widget brings its own values; the given value is the default.
   */
  public UiComboModel(Supplier<T> supplier, Consumer<T> consumer, T defaultValue) {
    super(supplier, consumer, defaultValue);
    this.items = null;
  }

  public UiComboModel(Supplier<T> supplier, Consumer<T> consumer, List<T> items) {
    this(supplier, consumer, () -> items);
  }

  @SafeVarargs
  public UiComboModel(Supplier<T> supplier, Consumer<T> consumer, T... items) {
    this(supplier, consumer, Arrays.asList(items));
  }

  public UiComboModel(Supplier<T> supplier, Consumer<T> consumer, ListSupplier<T> items) {
    super(supplier, consumer, null);
    this.items = items;
  }

  public T getSelection() {
    return getValue();
  }

  public void setSelection(T selection) {
    setValue(selection);
  }

  /**
   * The values to choose from, or null if the widget keeps its own.
   */
  public List<T> getValues() {
    if (items == null) {
      return null;
    }
    return items.get();
  }

  public UiComboModel<T> withDisplayTextProvider(Function<T, String> provider) {
    this.displayTextProvider = provider;
    return me();
  }

  public boolean hasDisplayTextProvider() {
    return displayTextProvider != null;
  }

  /**
   * The text the value shows; without a display text provider its toString, or "" for null.
   */
  public String getDisplayText(T value) {
    if (displayTextProvider == null) {
      return Objects.toString(value, "");
    }
    return displayTextProvider.apply(value);
  }

}
