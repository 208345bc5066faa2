/*
 * Client-side part of a date picker widget: it builds a Swing date picker, applies settings the
 * server sends (formats, time zone, link day, flagged dates, week layout), and reports user
 * activity back. postInitializeState must run on the built picker to wire its listeners. Picking a
 * date sends its milliseconds and a datePicked action. Typing marks the text dirty. Leaving the
 * picker commits dirty text and fires a value change when the date differs from the one seen at
 * the previous focus loss. fDirtyDate and fDateLastSynchronised are shared by these listeners and
 * fireFocusLostULC.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.UIManager;

@SuppressWarnings({"unchecked", "rawtypes"})
public class UIVDatePicker extends UIComponent
{

  // Class name handed to the UIManager under the CalendarHeaderHandler key in the static block
  // below.
  private static final String SPINNING_DATE_HEADER = "org.jdesktop.swingx.plaf.basic.SpinningCalendarHeaderHandler";

  /** Set when text was typed into the editor that has not been committed yet. */
  private boolean fDirtyDate = false;
  // Date as it stood after the previous focus loss; fireFocusLostULC compares the current date
  // with it to decide whether to report a value change, and null means no date was set then.
  private Date fDateLastSynchronised = null;

  static {
    // Runs once when the class loads, so these defaults are already in the UIManager before any
    // picker here is built; UIManager defaults are global, so every component reading these keys
    // sees them.
    UIManager.put("JXDatePicker.forceZoomable", Boolean.TRUE);
    UIManager.put("CalendarHeaderHandler", SPINNING_DATE_HEADER);

    UIManager.put("SpinningCalendarHeader.focusableSpinnerText", Boolean.TRUE);
    UIManager.put("SpinningCalendarHeader.arrowsSurroundMonth", Boolean.TRUE);
  }

  /**
   * @return a newly created swing component instance
   */
  protected JVDatePicker createRealBasicObject() {
    return new VDatePicker();
  }

  /** {@inheritDoc} */
  protected Object createBasicObject(Object[] arguments) {
    return new VDatePicker();
  }

  /**
   * @return basic date picker object.
   */
  public JVDatePicker getBasicDatePicker() {
    return (JVDatePicker)getBasicObject();
  }

  /**
   * @return basic date picker object.
   */
  public JVDatePicker getVBasicDatePicker() {
    return (JVDatePicker)getBasicObject();
  }

  public void setFormats(Object[][] formatData)
  {
    getVBasicDatePicker().setFormats(convertToSimpleDateFormat(formatData));
  }

  private DateFormat[] convertToSimpleDateFormat(Object[][] formatData)
  {
    // Each row of formatData must hold a pattern String at index 0 and a Date at index 1; an empty
    // array yields an empty format list.
    DateFormat[] dateFormats = new DateFormat[formatData.length];

    for (int i = 0; i < formatData.length; i++){
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
      String pattern = (String)formatData[i][0];
      simpleDateFormat.applyPattern(pattern);

      Date startDate = (Date)formatData[i][1];
      // Two-digit years are parsed into the hundred-year window starting at this date, e.g. with a
      // start in 1950 the text "49" becomes 2049 and "51" becomes 1951.
      simpleDateFormat.set2DigitYearStart(startDate);

      dateFormats[i] = simpleDateFormat;
    }
    return dateFormats;
  }

  public void setLinkDate(Object[] args)
  {
    // args[0] must be a Long of epoch milliseconds and args[1] a String; other types throw
    // ClassCastException.
    getVBasicDatePicker().setLinkDay(new Date(((Long)args[0]).longValue()), (String)args[1]);
  }

  public void setTimeZone(String id)
  {
    // TimeZone.getTimeZone falls back to GMT for an id it does not know, so a misspelled id gives
    // GMT rather than an error.
    getVBasicDatePicker().setTimeZone(TimeZone.getTimeZone(id));
  }

  public void postInitializeState() {
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Long.MIN_VALUE is sent as the marker for "no date" when the picker holds null.
        Long dateInMillis = Long.MIN_VALUE;
        if (getVBasicDatePicker().getDate() != null) {
          dateInMillis = new Long(getVBasicDatePicker().getDate().getTime());
        }
        // The action has already committed the date, so clearing the flag keeps the next focus
        // loss from calling commitEdit on text that is no longer pending.
        fDirtyDate = false;
        invokeULC("setDateInMillis", new Object[]{dateInMillis});
        fireActionPerformedULC("datePicked", 0);
      }
    };
    getVBasicDatePicker().addActionListener(listener);

    KeyListener keyListener = new KeyListener() {
      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
      }

      public void keyTyped(KeyEvent e) {
        // Any typed key counts as an uncommitted edit, even keys that leave the text unchanged.
        fDirtyDate = true;
        fireKeyTypedULC(e.getKeyChar(), e.getModifiers());
      }
    };
    getVBasicDatePicker().getEditor().addKeyListener(keyListener);

    // focus moving between the editor and the month view stays inside the picker and is not reported
    FocusListener monthViewFocusListener = new FocusListener() {
      public void focusLost(FocusEvent event) {
        // When focus goes to or comes from outside the application the opposite component is null,
        // and nothing is reported.
        if (event.getOppositeComponent() != null){
          if(event.getOppositeComponent().equals(getVBasicDatePicker().getMonthView())
            || event.getOppositeComponent().equals(getVBasicDatePicker().getRootPane()) ) {
            return;
          }
          fireFocusLostULC();
        }
      }

      public void focusGained(FocusEvent event) {
        if (event.getOppositeComponent() != null){
          if(event.getOppositeComponent().equals(getVBasicDatePicker().getMonthView())
              || event.getOppositeComponent().equals(getVBasicDatePicker().getRootPane()) ) {
            return;
            }
          fireFocusGainedULC();
        }
      }
    };
    getVBasicDatePicker().getEditor().addFocusListener(monthViewFocusListener);

    // Mirrors the listener above from the other side: on loss, moves to the editor or root pane
    // are ignored; on gain, only a move from the editor is ignored.
    FocusListener editorFocusListener = new FocusListener() {
      public void focusLost(FocusEvent event) {
        if (event.getOppositeComponent() != null){
          if(event.getOppositeComponent().equals(getVBasicDatePicker().getEditor())
            || event.getOppositeComponent().equals(getVBasicDatePicker().getRootPane()) ) {
            return;
          }
          fireFocusLostULC();
        }
      }

      public void focusGained(FocusEvent event) {
        if (event.getOppositeComponent() != null){
          if(event.getOppositeComponent().equals(getVBasicDatePicker().getEditor())) {
            return;
          }
          fireFocusGainedULC();
        }
      }
    };
    getVBasicDatePicker().setFocusListener(editorFocusListener);
  }

  protected void fireFocusLostULC() {
    // Typed text is parsed into the date before comparing, so a date entered by keyboard is
    // reported just like a picked one.
    if (fDirtyDate) {
      try {
        getVBasicDatePicker().commitEdit();
      } catch (java.text.ParseException ex) {
        // Text that does not parse leaves the picker at its last valid date.
      }
    }

    // Fires only when the date really changed: null to a date fires, a date to null fires, two
    // equal dates or two nulls do not.
    if ((fDateLastSynchronised == null && getVBasicDatePicker().getDate() != null) ||
        (fDateLastSynchronised != null && !fDateLastSynchronised.equals(getVBasicDatePicker().getDate()))) {
      fireValueChangedULC();
    }
    // The baseline is updated even when nothing fired, so the next focus loss compares with
    // today's state.
    fDateLastSynchronised = getVBasicDatePicker().getDate();

    super.fireFocusLostULC();
  }

  public void setFirstDayOfWeek(int firstDayOfWeek) {
    getVBasicDatePicker().setFirstDayOfWeek(firstDayOfWeek);
  }

  public void setFirstDisplayedDay(Date firstDisplayedDay) {
    getVBasicDatePicker().getMonthView().setFirstDisplayedDay(firstDisplayedDay);
  }

  public void setFlaggedDates(Date[] flaggedDates) {
    getVBasicDatePicker().setFlaggedDates(flaggedDates);
  }

  public void setDaysOfTheWeek(String[] daysOfTheWeek) {
    getVBasicDatePicker().setDaysOfTheWeek(daysOfTheWeek);
  }
}
