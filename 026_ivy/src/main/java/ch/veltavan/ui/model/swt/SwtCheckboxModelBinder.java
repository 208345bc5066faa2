/*
 * Couples a UiCheckboxModel to SWT check buttons: the outer binder makes one SwtCheckboxBinder per
 * button, which copies the checked state into the button and writes the user's clicks back through
 * setChecked.
 */
package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiCheckboxModel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Binds a {@link UiCheckboxModel} to check buttons; the checked state goes both ways.
 */
public class SwtCheckboxModelBinder extends SwtModelBinder<UiCheckboxModel> {

  public static class SwtCheckboxBinder extends SwtValueControlBinder<SwtCheckboxBinder, UiCheckboxModel, Button> {

    public SwtCheckboxBinder(UiCheckboxModel model) {
      super(model);
    }

    @Override
    public SwtCheckboxBinder to(Button button) {
      super.to(button);
      valueChanged();
      validationChanged();
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          // The button's selection is read when the event arrives, not when the listener is added.
          updateModelFromUi(() -> model.setChecked(button.getSelection()));
        }
      });
      return this;
    }

    @Override
    protected void updateUiFromModel() {
      // Button.setSelection sends no selection event in SWT, so this model-to-button push does not
      // run the listener and call setChecked again.
      ui.setSelection(model.getChecked());
    }
  }

  public SwtCheckboxModelBinder(UiCheckboxModel model) {
    super(model);
  }

  public SwtCheckboxBinder to(Button button) {
    return new SwtCheckboxBinder(model).to(button);
  }

}
