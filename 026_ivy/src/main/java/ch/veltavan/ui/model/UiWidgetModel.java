package ch.veltavan.ui.model;

import ch.veltavan.ui.model.event.EnableChangeEvent;
import ch.veltavan.ui.model.event.UiModelEvent;
import ch.veltavan.ui.model.event.ValidationChangeEvent;
import ch.veltavan.ui.model.event.ValueChangeEvent;
import ch.veltavan.ui.model.event.VisibleChangeEvent;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Model of one widget. It reads its state on demand from suppliers (validator, enabler,
 * visibility) and tells its listeners when that state changed. The self type M lets the
 * with-methods be chained.
 */
public abstract class UiWidgetModel<M extends UiWidgetModel<M>> {

  private final List<UiModelListener> listeners = new CopyOnWriteArrayList<>();
  private Supplier<ValidationState> validator = () -> ValidationState.SUCCESS;
  private BooleanSupplier enabler = () -> true;
  private BooleanSupplier visibility = () -> true;
  /**
   * null until the validator has run once; getValidationState runs it then.
   */
  private ValidationState validationState;
  private Boolean lastEnabled;
  private Boolean lastVisible;

  /**
   * Returns this with the subclass type, so the with-methods can be chained.
   */
  @SuppressWarnings("unchecked")
  protected M me() {
    return (M) this;
  }

  public M addUiModelListener(UiModelListener listener) {
    listeners.add(listener);
    return me();
  }

  public void removeUiModelListener(UiModelListener listener) {
    listeners.remove(listener);
  }

  protected void fireEvent(UiModelEvent event) {
    for (UiModelListener listener : listeners) {
      listener.modelChanged(event);
    }
  }

  /**
   * Whenever the value of the other model changes, {@link #dependentValueChanged()} runs and this
   * model is read again ({@link #updateFromModel()}).
   */
  public M dependsOnValueOf(UiWidgetModel<?> other) {
    other.addUiModelListener(event -> {
      if (event instanceof ValueChangeEvent) {
        dependentValueChanged();
        updateFromModel();
      }
    });
    return me();
  }

  /**
   * Runs when the value of a model this one depends on has changed, before this model is read
   * again; models that derive their value from the other one write it here.
   */
  protected void dependentValueChanged() {
  }

  /**
   * The validator is run on {@link #validate()}, on every change of the value and the first time
   * the state is read.
   */
  public M withValidator(Supplier<ValidationState> newValidator) {
    this.validator = newValidator;
    if (validationState != null) {
      validate();
    }
    return me();
  }

  public M withEnabler(BooleanSupplier newEnabler) {
    this.enabler = newEnabler;
    return me();
  }

  public M withVisibility(BooleanSupplier newVisibility) {
    this.visibility = newVisibility;
    return me();
  }

  public boolean isEnabled() {
    return enabler.getAsBoolean();
  }

  public boolean isVisible() {
    return visibility.getAsBoolean();
  }

  public ValidationState getValidationState() {
    if (validationState == null) {
      validationState = runValidator();
    }
    return validationState;
  }

  /**
   * Runs the validator and tells the listeners if the state differs from the last one.
   */
  protected void validate() {
    ValidationState oldState = validationState;
    ValidationState newState = runValidator();
    validationState = newState;
    if (!Objects.equals(oldState, newState)) {
      fireEvent(new ValidationChangeEvent(this, newState));
    }
  }

  private ValidationState runValidator() {
    ValidationState state = validator.get();
    if (state == null) {
      return ValidationState.SUCCESS;
    }
    return state;
  }

  /**
   * Reads the state again from the suppliers and tells the listeners what changed.
   */
  public void updateFromModel() {
    updateEnablement();
    validate();
  }

  private void updateEnablement() {
    boolean enabled = isEnabled();
    if (lastEnabled == null || lastEnabled != enabled) {
      boolean known = lastEnabled != null;
      lastEnabled = enabled;
      if (known) {
        fireEvent(new EnableChangeEvent(this));
      }
    }
    boolean visible = isVisible();
    if (lastVisible == null || lastVisible != visible) {
      boolean known = lastVisible != null;
      lastVisible = visible;
      if (known) {
        fireEvent(new VisibleChangeEvent(this));
      }
    }
  }

  /**
   * Tells the listeners that the value of this model changed; with updateAll the enablement and
   * the validation are read again as well.
   */
  protected void valueChanged(boolean updateAll) {
    fireEvent(new ValueChangeEvent(this, null, null));
    if (updateAll) {
      updateFromModel();
    }
  }

  /**
   * Changes are written through to the model at once, so a widget model holds nothing pending.
   */
  public boolean isDirty() {
    return false;
  }

  /**
   * A model without a value of its own always holds its default.
   */
  public boolean isDefault() {
    return true;
  }

}
