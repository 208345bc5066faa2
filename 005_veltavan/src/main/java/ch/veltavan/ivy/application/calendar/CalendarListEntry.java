package ch.veltavan.ivy.application.calendar;

import ch.veltavan.api.PublicAPI;

import java.util.Comparator;
import java.util.Objects;

/**
 * An entry of a list of a business calendar configuration (a working time or a free day). Its
 * description names it; {@link #getValue()} is the form it is stored in.
 */
@PublicAPI
public abstract class CalendarListEntry implements Comparable<CalendarListEntry> {
  private String description;

  protected CalendarListEntry(String description) {
    this.description = description;
  }

  @PublicAPI
  public String getDescription() {
    return description;
  }

  @PublicAPI
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return the entry in the form it is stored in the configuration
   */
  public abstract String getValue();

  /**
   * Entries are ordered by their stored value, then by description.
   */
  @Override
  public int compareTo(CalendarListEntry other) {
    int result = getValue().compareTo(other.getValue());
    if (result != 0) {
      return result;
    }
    return Objects.compare(description, other.description, Comparator.nullsFirst(Comparator.naturalOrder()));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    var other = (CalendarListEntry) obj;
    return Objects.equals(getValue(), other.getValue()) && Objects.equals(description, other.description);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getValue(), description);
  }

  @Override
  public String toString() {
    return description + ": " + getValue();
  }
}
