// Stand-in for a commercial Swing look-and-feel library (outside code that no registry serves); written from the callers in this tree.
package de.javasoft.swing;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * An editable combo box for a date: the date is shown in the first date format and read in any of them
 * (a text that none can read gives no date).
 */
public class DateComboBox extends JComboBox<Date>
{
  private static final long serialVersionUID = 1L;

  private DateFormat[] dateFormats = {DateFormat.getDateInstance(DateFormat.MEDIUM)};
  private final DatePopup popup = new DatePopup();

  /** the popup that shows the month view */
  public static class DatePopup
  {
    private final MonthView monthView = new MonthView();

    public MonthView getMonthView()
    {
      return monthView;
    }
  }

  /** a month of days to choose from */
  public static class MonthView extends JPanel
  {
    private static final long serialVersionUID = 1L;

    private boolean zoomable;

    /** whether the user may zoom out to years */
    public void setZoomable(boolean zoomable)
    {
      this.zoomable = zoomable;
    }
  }

  public DateComboBox(Date date)
  {
    setEditable(true);
    setEditor(new BasicComboBoxEditor()
    {
      @Override
      public void setItem(Object item)
      {
        super.setItem(item instanceof Date value ? dateFormats[0].format(value) : item);
      }

      @Override
      public Object getItem()
      {
        return parse(String.valueOf(super.getItem()));
      }
    });
    setDate(date);
  }

  public DatePopup getPopup()
  {
    return popup;
  }

  public Date getDate()
  {
    Object item = isEditable() ? getEditor().getItem() : getSelectedItem();
    return item instanceof Date date ? date : null;
  }

  public void setDate(Date date)
  {
    Date old = getDate();
    setSelectedItem(date);
    getEditor().setItem(date);
    firePropertyChange("date", old, date);
  }

  public void setDateFormats(DateFormat[] formats)
  {
    if (formats != null && formats.length > 0)
    {
      Date date = getDate();
      dateFormats = formats.clone();
      getEditor().setItem(date);
    }
  }

  private Date parse(String text)
  {
    for (DateFormat format : dateFormats)
    {
      try
      {
        return format.parse(text.trim());
      }
      catch (ParseException ex)
      {
        // next format
      }
    }
    return null;
  }
}
