/*
 * Picks a binder by overload, on the compile-time type of the model, and only wraps the model in a
 * new binder of that kind with no widget bound yet. Nothing is cached, so two calls for one model
 * give two separate binders. A model held in a variable of a supertype such as UiWidgetModel
 * matches none of these methods, because no overload takes it.
 */
package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.AbstractUiTableModel;
import ch.veltavan.ui.model.UiActionModel;
import ch.veltavan.ui.model.UiCheckboxModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.UiDialogModel;
import ch.veltavan.ui.model.UiGroupModel;
import ch.veltavan.ui.model.UiLabelModel;
import ch.veltavan.ui.model.UiRadioModel;
import ch.veltavan.ui.model.UiTableColumnModel;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.UiTreeColumnModel;

/**
 * Creates the binder of a model, chosen by the model's static type. Each call returns a new
 * binder.
 */
public class SwtBinder {

  public SwtTextModelBinder bind(UiTextModel model) {
    return new SwtTextModelBinder(model);
  }

  public SwtCheckboxModelBinder bind(UiCheckboxModel model) {
    return new SwtCheckboxModelBinder(model);
  }

  public <T> SwtComboModelBinder<T> bind(UiComboModel<T> model) {
    return new SwtComboModelBinder<>(model);
  }

  public <T> SwtRadioModelBinder<T> bind(UiRadioModel<T> model) {
    return new SwtRadioModelBinder<>(model);
  }

  public SwtActionModelBinder bind(UiActionModel model) {
    return new SwtActionModelBinder(model);
  }

  public SwtLabelModelBinder bind(UiLabelModel model) {
    return new SwtLabelModelBinder(model);
  }

  public SwtGroupModelBinder bind(UiGroupModel model) {
    return new SwtGroupModelBinder(model);
  }

  /**
   * This binder binds to no widget: its to() hands the dialog-opening function to the model.
   */
  public <I, O> SwtDialogModelBinder<I, O> bind(UiDialogModel<I, O> model) {
    return new SwtDialogModelBinder<>(model);
  }

  /**
   * The wildcard self type lets any table model subclass, such as UiTableModel, use this one
   * overload.
   */
  public <T> SwtTableModelBinder<T> bind(AbstractUiTableModel<?, T> model) {
    return new SwtTableModelBinder<>(model);
  }

  public <T> SwtTableColumnModelBinder<T> bind(UiTableColumnModel<T> model) {
    return new SwtTableColumnModelBinder<>(model);
  }

  public <T> SwtTreeColumnModelBinder<T> bind(UiTreeColumnModel<T> model) {
    return new SwtTreeColumnModelBinder<>(model);
  }

}
