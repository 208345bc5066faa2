package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiModelListener;
import ch.veltavan.ui.model.UiWidgetModel;
import ch.veltavan.ui.model.event.SelectionChangeEvent;
import ch.veltavan.ui.model.event.UiModelEvent;
import ch.veltavan.ui.model.event.ValidationChangeEvent;
import ch.veltavan.ui.model.event.ValueChangeEvent;
import ch.veltavan.ui.model.event.VisibleChangeEvent;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Binds one model to one widget of type C. The model's events are applied to the widget: a value
 * change through {@link #updateUiFromModel()}, validation as a decoration, enablement and
 * visibility on the control. Widget changes go to the model through
 * {@link #updateModelFromUi(Runnable)}, which keeps the resulting value change from being written
 * back to the widget. The binding ends when the widget is disposed.
 */
public abstract class SwtValueControlBinder<B extends SwtValueControlBinder<B, M, C>, M extends UiWidgetModel<?>, C> {

  protected final M model;
  protected C ui;

  private final UiModelListener listener = this::modelChanged;
  private final List<Runnable> valueChangeHandlers = new ArrayList<>();
  private final List<Runnable> enableChangeHandlers = new ArrayList<>();
  private final List<Runnable> visibleChangeHandlers = new ArrayList<>();
  private boolean updatingModel;
  private Boolean shownEnabled;
  private Boolean shownVisible;
  private ControlDecoration decoration;

  protected SwtValueControlBinder(M model) {
    this.model = model;
  }

  @SuppressWarnings("unchecked")
  private B me() {
    return (B) this;
  }

  /**
   * Listens to the model and applies its enablement and visibility. Subclasses fill the widget
   * (valueChanged, validationChanged) once their own listeners are in place.
   */
  protected B to(C control) {
    this.ui = control;
    model.addUiModelListener(listener);
    Widget widget = getWidget();
    if (widget != null) {
      widget.addDisposeListener(event -> model.removeUiModelListener(listener));
    }
    updateEnablement();
    return me();
  }

  public B onValueChange(Runnable handler) {
    valueChangeHandlers.add(handler);
    return me();
  }

  public B onEnableChange(Runnable handler) {
    enableChangeHandlers.add(handler);
    return me();
  }

  public B onVisibleChange(Runnable handler) {
    visibleChangeHandlers.add(handler);
    return me();
  }

  private void modelChanged(UiModelEvent event) {
    Widget widget = getWidget();
    if (widget != null && widget.isDisposed()) {
      model.removeUiModelListener(listener);
      return;
    }
    if (event instanceof ValueChangeEvent) {
      valueChanged();
      valueChangeHandlers.forEach(Runnable::run);
    } else if (event instanceof ValidationChangeEvent) {
      validationChanged();
    } else if (event instanceof SelectionChangeEvent) {
      selectionChanged();
    } else if (event instanceof VisibleChangeEvent) {
      // what is shown may change even where the model's own visibility stays
      shownVisible = model.isVisible();
      visibleChanged();
      visibleChangeHandlers.forEach(Runnable::run);
    }
    updateEnablement();
  }

  /**
   * Applies the model's enablement and visibility where they differ from what the widget shows.
   */
  private void updateEnablement() {
    boolean enabled = model.isEnabled();
    if (shownEnabled == null) {
      // At binding time an enabled model leaves the widget as its creator set it up.
      shownEnabled = enabled;
      if (!enabled) {
        enableChanged();
      }
    } else if (shownEnabled != enabled) {
      shownEnabled = enabled;
      enableChanged();
      enableChangeHandlers.forEach(Runnable::run);
    }
    boolean visible = model.isVisible();
    if (shownVisible == null) {
      // At binding time a visible model leaves the widget as its creator set it up.
      shownVisible = visible;
      if (!visible) {
        visibleChanged();
      }
    } else if (shownVisible != visible) {
      shownVisible = visible;
      visibleChanged();
      visibleChangeHandlers.forEach(Runnable::run);
    }
  }

  /**
   * Writes the widget's state to the model; the value change this causes is not written back to
   * the widget.
   */
  protected void updateModelFromUi(Runnable update) {
    boolean wasUpdating = updatingModel;
    updatingModel = true;
    try {
      update.run();
    } finally {
      updatingModel = wasUpdating;
    }
  }

  protected boolean isUpdatingModel() {
    return updatingModel;
  }

  protected void valueChanged() {
    if (ui != null && !updatingModel) {
      updateUiFromModel();
    }
  }

  protected abstract void updateUiFromModel();

  /**
   * Shows the messages of the highest severity as a decoration at the control.
   */
  protected void validationChanged() {
    Control control = getControl();
    if (control == null || control.isDisposed()) {
      return;
    }
    ValidationState state = model.getValidationState();
    if (state.isSuccess()) {
      if (decoration != null) {
        decoration.hide();
      }
      return;
    }
    if (decoration == null) {
      decoration = new ControlDecoration(control, SWT.LEFT | SWT.TOP);
    }
    String id = state.getSeverity() >= IMarker.SEVERITY_ERROR
            ? FieldDecorationRegistry.DEC_ERROR
            : state.getSeverity() == IMarker.SEVERITY_WARNING
                    ? FieldDecorationRegistry.DEC_WARNING
                    : FieldDecorationRegistry.DEC_INFORMATION;
    decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(id).getImage());
    decoration.setDescriptionText(state.getMessagesText());
    decoration.show();
  }

  protected void selectionChanged() {
  }

  protected void enableChanged() {
    boolean enabled = model.isEnabled();
    Widget widget = getWidget();
    if (widget instanceof Control control && !control.isDisposed()) {
      control.setEnabled(enabled);
    } else if (widget instanceof ToolItem item && !item.isDisposed()) {
      item.setEnabled(enabled);
    }
  }

  /**
   * Shows or hides the control; a hidden control takes no room in a grid layout.
   */
  protected void visibleChanged() {
    Control control = getControl();
    if (control == null || control.isDisposed()) {
      return;
    }
    boolean visible = model.isVisible();
    if (control.getLayoutData() instanceof GridData gridData) {
      gridData.exclude = !visible;
    }
    control.setVisible(visible);
    control.requestLayout();
  }

  /**
   * The control the widget is or has, or null if it has none.
   */
  protected Control getControl() {
    if (ui instanceof Control control) {
      return control;
    }
    if (ui instanceof Viewer viewer) {
      return viewer.getControl();
    }
    return null;
  }

  private Widget getWidget() {
    if (ui instanceof Item item) {
      return item;
    }
    return getControl();
  }

}
