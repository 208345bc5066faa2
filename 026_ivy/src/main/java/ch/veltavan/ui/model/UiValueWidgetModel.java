package ch.veltavan.ui.model;

import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Model of a widget that edits one value of type T. The value is read from the supplier each
 * time and written through the consumer at once. A ValueChangeEvent is sent whenever the value
 * read differs from the one read before, as told by the equal predicate (Objects.equals unless
 * set).
 */
public abstract class UiValueWidgetModel<M extends UiValueWidgetModel<M, T>, T> extends UiWidgetModel<M> {

  private final Supplier<T> supplier;
  private final Consumer<T> consumer;
  private T defaultValue;
  private BiPredicate<T, T> equalPredicate = Objects::equals;
  private boolean valueKnown;
  private T lastValue;

  protected UiValueWidgetModel(Supplier<T> supplier, Consumer<T> consumer, T defaultValue) {
    this.supplier = supplier;
    this.consumer = consumer;
    this.defaultValue = defaultValue;
  }

  /**
   * The supplier's value; the default value when it supplies null.
   */
  public T getValue() {
    T value = supplier.get();
    if (value == null) {
      return defaultValue;
    }
    return value;
  }

  /**
   * Writes the value through the consumer, then reads the model again, which tells the listeners
   * about the change and validates.
   */
  public void setValue(T value) {
    if (!valueKnown) {
      lastValue = getValue();
      valueKnown = true;
    }
    consumer.accept(value);
    updateFromModel();
  }

  @Override
  public void updateFromModel() {
    T newValue = getValue();
    if (!valueKnown || !areEqual(lastValue, newValue)) {
      T oldValue = lastValue;
      lastValue = newValue;
      valueKnown = true;
      fireEvent(new ValueChangeEvent(this, oldValue, newValue));
    }
    super.updateFromModel();
  }

  private boolean areEqual(T first, T second) {
    if (first == null || second == null) {
      return first == second;
    }
    return equalPredicate.test(first, second);
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  public M withDefaultValue(T newDefaultValue) {
    this.defaultValue = newDefaultValue;
    return me();
  }

  public M withEqualPredicate(BiPredicate<T, T> newEqualPredicate) {
    this.equalPredicate = newEqualPredicate;
    return me();
  }

  @Override
  public boolean isDefault() {
    return areEqual(getValue(), defaultValue);
  }

}
