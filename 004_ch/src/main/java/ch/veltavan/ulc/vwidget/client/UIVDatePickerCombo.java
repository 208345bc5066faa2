/*
 * Client-side part of a date combo box widget: it creates a DateComboBox from a date string sent
 * by the server and keeps the server informed of focus and value changes. A date captured into
 * fDateLastSynchronised serves as the baseline; when the editor loses focus an empty combo is
 * reset to that baseline, and a differing date is pushed as the "value" state and reported as a
 * value change. Formats and dates set by the server go straight to the combo.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.common.DateUtils;

import com.solvozo.base.client.UIComponent;

import de.javasoft.swing.DateComboBox;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdesktop.swingx.event.CompoundFocusListener;

public class UIVDatePickerCombo extends UIComponent {

  /**
   * Baseline date against which focus-loss handling decides whether the value changed; it is
   * refreshed after every such check and when the compound focus reporter signals Boolean.TRUE.
   */
  private Date fDateLastSynchronised = null;

  @Override
  protected DateComboBox createBasicObject(Object[] arguments) {
    // arguments[0] must be a String in the form DateUtils reads; the listeners look up the combo
    // through getBasicDatePickerCombo only when an event arrives.
    Date initialDate = DateUtils.convertStringToDate((String) arguments[0]);
    DateComboBox combo = new DateComboBox(initialDate);
    combo.getPopup().getMonthView().setZoomable(true);
    regiterEditorFocusListener(combo);
    registerPropertyChangedListener(combo);
    return combo;
  }

  private void registerPropertyChangedListener(DateComboBox combo) {
    CompoundFocusListener reporter = new CompoundFocusListener(combo);
    PropertyChangeListener listener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // Only a property change whose new value is Boolean.TRUE records the current date as the
        // new baseline; any other value is ignored.
        if (Boolean.TRUE.equals(evt.getNewValue())) {
          fDateLastSynchronised = getBasicDatePickerCombo().getDate();
        }
      }
    };
    reporter.addPropertyChangeListener(listener);
  }

  private void regiterEditorFocusListener(DateComboBox combo) {
    combo.getEditor().getEditorComponent().addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent event) {
        fireFocusLostULC();

        // if the combobox holds no date, restore the last synchronized one
        if (getBasicDatePickerCombo().getDate() == null) {
          // If the user clears the text, the date is set back to the baseline: with a baseline of
          // 5 March, an empty combo shows 5 March again, the comparison below finds them equal and
          // no value change is sent.
          getBasicDatePickerCombo().setDate(fDateLastSynchronised);
        }
        // Same change test as in UIVDatePicker, null against a date counts as a change, equal
        // dates or two nulls do not; the state string is sent before the event so the server
        // already holds the new value when it handles it.
        if ((fDateLastSynchronised == null && getBasicDatePickerCombo().getDate() != null) ||
            (fDateLastSynchronised != null && !fDateLastSynchronised.equals(getBasicDatePickerCombo().getDate()))) {
          updateStateULC("value", DateUtils.convertDateToString(getBasicDatePickerCombo().getDate()));
          fireValueChangedULC();
        }
        fDateLastSynchronised = getBasicDatePickerCombo().getDate();
      }
      public void focusGained(FocusEvent event) {
        fireFocusGainedULC();
      }
    });
  }

  /**
   * Runs the same change check as the editor listener, after the inherited focus handling, but
   * without resetting an empty combo to the baseline.
   */
  public void focusLost(FocusEvent event) {
    super.focusLost(event);
    if ((fDateLastSynchronised == null && getBasicDatePickerCombo().getDate() != null) ||
      (fDateLastSynchronised != null && !fDateLastSynchronised.equals(getBasicDatePickerCombo().getDate()))) {
      updateStateULC("value", DateUtils.convertDateToString(getBasicDatePickerCombo().getDate()));
      fireValueChangedULC();
    }
    fDateLastSynchronised = getBasicDatePickerCombo().getDate();
  }

  public void setFormats(Object[][] formatData) {
    // Rows have the same layout as in UIVDatePicker: pattern String at index 0, two-digit-year
    // start Date at index 1.
    DateFormat[] dateFormats = new DateFormat[formatData.length];
    for (int i = 0; i < formatData.length; i++) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
      simpleDateFormat.applyPattern((String)formatData[i][0]);
      simpleDateFormat.set2DigitYearStart((Date)formatData[i][1]);
      dateFormats[i] = simpleDateFormat;
    }
    getBasicDatePickerCombo().setDateFormats(dateFormats);
  }

  public DateComboBox getBasicDatePickerCombo() {
    return (DateComboBox) getBasicObject();
  }

  // Sets the date shown in the combobox.
  public void setDate(String date) {
    getBasicDatePickerCombo().setDate(DateUtils.convertStringToDate(date));
  }
}
