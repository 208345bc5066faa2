package ch.veltavan.ui.model;

import ch.veltavan.ui.model.event.VisibleChangeEvent;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Model of a group of radio buttons, one per value. The first value is the default.
 */
public class UiRadioModel<T> extends UiValueWidgetModel<UiRadioModel<T>, T> {

  private final List<T> values;
  private Predicate<T> visibilityFilter = value -> true;
  private List<T> lastVisibleValues;

  public UiRadioModel(Supplier<T> supplier, Consumer<T> consumer, T[] values) {
    super(supplier, consumer, values.length > 0 ? values[0] : null);
    this.values = Arrays.asList(values);
  }

  public T getSelection() {
    return getValue();
  }

  public void setSelection(T selection) {
    setValue(selection);
  }

  /**
   * All values, whether shown or not.
   */
  public List<T> getValues() {
    return values;
  }

  /**
   * The values whose radio button is shown.
   */
  public List<T> getVisibleValues() {
    return values.stream().filter(visibilityFilter).collect(Collectors.toList());
  }

  public boolean isVisible(T value) {
    return visibilityFilter.test(value);
  }

  /**
   * Also tells the listeners with a VisibleChangeEvent when the filter now shows other values.
   */
  @Override
  public void updateFromModel() {
    super.updateFromModel();
    List<T> visibleValues = getVisibleValues();
    if (lastVisibleValues != null && !lastVisibleValues.equals(visibleValues)) {
      fireEvent(new VisibleChangeEvent(this));
    }
    lastVisibleValues = visibleValues;
  }

  /**
   * Hides the radio buttons of the values the filter rejects. It is read again on every update.
   */
  public UiRadioModel<T> withVisibilityFilter(Predicate<T> filter) {
    this.visibilityFilter = filter;
    return me();
  }

}
