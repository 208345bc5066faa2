package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.ui.VBasicDatePickerUI;

import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.jdesktop.swingx.JXDatePicker;

/**
 * The swing date picker of the date picker widgets: a JXDatePicker with the month view settings
 * reachable from the picker and a display format and locale given by the widget's data type.
 */
public class JVDatePicker extends JXDatePicker
{
  private FocusListener fMonthViewFocusListener;

  public JVDatePicker()
  {
    super();
  }

  public JVDatePicker(Date selection, Locale locale)
  {
    super(selection, locale);
  }

  @Override
  public void updateUI()
  {
    setUI(new VBasicDatePickerUI());
    invalidate();
  }

  /**
   * Sets the listener for the focus changes of the month view. A listener set before is removed.
   */
  public void setFocusListener(FocusListener listener)
  {
    if (fMonthViewFocusListener != null)
    {
      getMonthView().removeFocusListener(fMonthViewFocusListener);
    }
    fMonthViewFocusListener = listener;
    if (listener != null)
    {
      getMonthView().addFocusListener(listener);
    }
  }

  /**
   * @param firstDayOfWeek the first day of the week in the month view, e.g. Calendar.MONDAY
   */
  public void setFirstDayOfWeek(int firstDayOfWeek)
  {
    getMonthView().setFirstDayOfWeek(firstDayOfWeek);
  }

  /**
   * Flags the dates in the month view.
   */
  public void setFlaggedDates(Date[] flaggedDates)
  {
    getMonthView().setFlaggedDates(flaggedDates);
  }

  /**
   * @param daysOfTheWeek the names of the week days shown in the month view, starting with sunday
   */
  public void setDaysOfTheWeek(String[] daysOfTheWeek)
  {
    getMonthView().setDaysOfTheWeek(daysOfTheWeek);
  }

  /**
   * Sets the locale the dates are formatted in; the month view follows it.
   */
  public void setFormattingLocale(Locale formattingLocale)
  {
    if (formattingLocale != null)
    {
      getMonthView().setLocale(formattingLocale);
    }
  }

  /**
   * Sets the format the selected date is shown in; <code>null</code> keeps the current formats.
   */
  public void setDisplayFormat(DateFormat displayFormat)
  {
    if (displayFormat != null)
    {
      setFormats(displayFormat);
    }
  }
}
