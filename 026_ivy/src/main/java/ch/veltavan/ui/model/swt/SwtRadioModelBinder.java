/*
 * Ties a UiRadioModel to radio buttons that already sit in a composite. Buttons are paired with
 * the model's values by position, a click writes the paired value to the model, and every update
 * from the model sets which button is checked and shows or hides buttons through the model's
 * visibility filter. The pairing is fixed when to() runs, so buttons added to the composite later
 * are not bound.
 */
package ch.veltavan.ui.model.swt;

import ch.veltavan.ui.model.UiRadioModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Binds a {@link UiRadioModel} to a composite holding one radio button per value of the model, in
 * the same order. The selection goes both ways; the model's visibility filter hides buttons.
 */
public class SwtRadioModelBinder<T> extends SwtModelBinder<UiRadioModel<T>> {

  public static class SwtRadioBinder<T> extends SwtValueControlBinder<SwtRadioBinder<T>, UiRadioModel<T>, Composite> {

    /**
     * Holds the buttons in the depth-first order collectRadios finds them; the button at index i
     * belongs to the model's value at index i.
     */
    private final List<Button> radios = new ArrayList<>();

    public SwtRadioBinder(UiRadioModel<T> model) {
      super(model);
    }

    @Override
    public SwtRadioBinder<T> to(Composite composite) {
      super.to(composite);
      // The composite must already hold its buttons. Nested composites are searched too, so radios
      // A, then an inner composite holding B and C, give the order A, B, C.
      collectRadios(composite);
      List<T> values = model.getValues();
      // The loop stops at the shorter list: with 3 buttons and 2 values, the third button stays
      // unbound.
      for (int index = 0; index < radios.size() && index < values.size(); index++) {
        T value = values.get(index);
        Button radio = radios.get(index);
        radio.addSelectionListener(new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent event) {
            // SWT also reports the radio that lost the selection.
            if (radio.getSelection()) {
              // Only the radio that became selected writes its value, so one click sets the model
              // once.
              updateModelFromUi(() -> model.setSelection(value));
            }
          }
        });
      }
      valueChanged();
      validationChanged();
      return this;
    }

    /**
     * The model's visibility filter may show other values now.
     */
    @Override
    protected void visibleChanged() {
      super.visibleChanged();
      // Button visibility is set in updateUiFromModel, so it runs again whenever visibility
      // changes.
      updateUiFromModel();
    }

    private void collectRadios(Composite composite) {
      for (Control child : composite.getChildren()) {
        // Only buttons with the RADIO style bit count; check and push buttons are skipped, and a
        // Button is never searched for children.
        if (child instanceof Button button && (button.getStyle() & SWT.RADIO) != 0) {
          radios.add(button);
        } else if (child instanceof Composite inner) {
          collectRadios(inner);
        }
      }
    }

    @Override
    protected void updateUiFromModel() {
      List<T> values = model.getValues();
      T selection = model.getSelection();
      boolean layoutChanged = false;
      for (int index = 0; index < radios.size() && index < values.size(); index++) {
        T value = values.get(index);
        Button radio = radios.get(index);
        // Objects.equals also compares null values, so a null selection unchecks every button
        // unless one of the values is null itself.
        radio.setSelection(Objects.equals(value, selection));
        boolean visible = model.isVisible(value);
        // Only buttons whose visibility really changes are touched, and only they force a new
        // layout.
        if (radio.getVisible() != visible) {
          // Setting exclude on GridData makes a GridLayout leave no gap for a hidden button; with
          // other layout data the hidden button keeps its space.
          if (radio.getLayoutData() instanceof GridData gridData) {
            gridData.exclude = !visible;
          }
          radio.setVisible(visible);
          layoutChanged = true;
        }
      }
      if (layoutChanged) {
        // The composite is laid out again only after a visibility change; a change of the
        // selection alone does not need it.
        ui.requestLayout();
      }
    }
  }

  public SwtRadioModelBinder(UiRadioModel<T> model) {
    super(model);
  }

  public SwtRadioBinder<T> to(Composite composite) {
    return new SwtRadioBinder<>(model).to(composite);
  }

}
