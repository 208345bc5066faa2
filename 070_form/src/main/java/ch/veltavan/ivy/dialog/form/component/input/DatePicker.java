/*
 * Holds a date input's label and value expressions, its date and time patterns and whether time is
 * shown. Every field counts in equals and hashCode.
 */
package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.component.RequiredComponentImpl;

import java.util.Objects;

/**
 * Date input with a date pattern and, when showTime is set, a time pattern.
 */
public class DatePicker extends RequiredComponentImpl {

  private FormExpression label = FormExpression.EMPTY;
  private FormExpression value = FormExpression.EMPTY;
  /**
   * The default gives a two-digit day and month and a four-digit year, separated by dots.
   */
  private String datePattern = "dd.MM.yyyy";
  /**
   * Kept while showTime is false, so switching showTime on later uses this pattern without
   * resetting it. The default is 24-hour hours and minutes.
   */
  private String timePattern = "HH:mm";
  private Boolean showTime = false;

  public FormExpression getLabel() {
    return label;
  }

  public void setLabel(FormExpression label) {
    this.label = label;
  }

  public FormExpression getValue() {
    return value;
  }

  public void setValue(FormExpression value) {
    this.value = value;
  }

  public String getDatePattern() {
    return datePattern;
  }

  public void setDatePattern(String datePattern) {
    this.datePattern = datePattern;
  }

  public String getTimePattern() {
    return timePattern;
  }

  public void setTimePattern(String timePattern) {
    this.timePattern = timePattern;
  }

  public Boolean getShowTime() {
    return showTime;
  }

  public void setShowTime(Boolean showTime) {
    this.showTime = showTime;
  }

  @Override
  public int hashCode() {
    // Both patterns count whatever showTime is, so two pickers that differ only in an unused time
    // pattern are not equal.
    return 31 * super.hashCode() + Objects.hash(label, value, datePattern, timePattern, showTime);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    DatePicker other = (DatePicker) obj;
    return Objects.equals(label, other.label)
            && Objects.equals(value, other.value)
            && Objects.equals(datePattern, other.datePattern)
            && Objects.equals(timePattern, other.timePattern)
            && Objects.equals(showTime, other.showTime);
  }
}
