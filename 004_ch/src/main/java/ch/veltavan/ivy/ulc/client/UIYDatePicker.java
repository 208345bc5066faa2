/*
 * Client-side date picker that reports its date, focus and key events to the server, and acts as
 * an enabling source whose state depends on being enabled, being mandatory and having a date.
 * Typed keys mark the date dirty. On focus loss the editor text is committed, and a value change
 * is fired only if the date differs from the one recorded at focus gain or at the previous focus
 * loss. Picking a date sends it to the server as day/month/year text. Each change to the enabled
 * state, mandatory flag, date or data type pushes the current enabling state to every registered
 * target.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.UIYValidator;
import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.ulc.vwidget.client.JVDatePicker;
import ch.veltavan.ulc.vwidget.client.UIVDatePicker;

import com.solvozo.base.client.datatype.IDataType;
import com.solvozo.base.client.util.IEnablingTarget;
import com.solvozo.base.shared.UlcEventCategories;
import com.solvozo.base.shared.internal.ArrayUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JFormattedTextField;
import javax.swing.UIManager;

import org.jdesktop.swingx.event.CompoundFocusListener;

/**
 * This is the UI class for all form date pickers in the UI. It has support for
 * validation, mandatory state and enabling support.
 */
public class UIYDatePicker extends UIVDatePicker implements IMandatoryEnablingSource
{
  private static final String SLASH = "/";

  private boolean fSelectAllOnFocusGained = false;

  private boolean fMandatory;

  /**
   * Enabling targets in registration order; created on the first addTarget, so null until then.
   */
  private List<IEnablingTarget> fEmptyStateListeners;

  private String fValidationErrorMessage;

  private IDataType fDataType;

  /**
   * Set by key typing and cleared by a picker action. It decides whether focus loss commits the
   * editor text.
   */
  private boolean fDirtyDate = false;

  /**
   * Date recorded at focus gain or at the last focus loss, where null means no date. It is
   * compared with the current date to decide whether a value change is fired.
   */
  private Date fDateLastSynchronised = null;

  private CompoundFocusListener reporter;

  @Override
  protected void fireFocusLostULC()
  {
    // Text is committed only when keys were typed since the last action, so the comparison below
    // sees the typed date.
    if (fDirtyDate)
    {
      try
      {
        getBasicDatePicker().commitEdit();
      }
      catch (java.text.ParseException ex)
      {
        // Text that does not parse leaves the picker at its last valid date.
      }
    }
    Date defaultDate = getBasicDatePicker().getDate();
    // Example: a recorded null with a current date fires, and a recorded date with a current null
    // fires because equals(null) is false. Two nulls or two equal dates fire nothing. The current
    // date is then recorded so the next focus loss compares against it.
    if ((fDateLastSynchronised == null && defaultDate != null)
        || (fDateLastSynchronised != null && !fDateLastSynchronised
            .equals(defaultDate)))
    {
      fireValueChangedULC();
    }
    fDateLastSynchronised = defaultDate;
    fireEventULC(UlcEventCategories.FOCUS_EVENT_CATEGORY, "focusLost", ArrayUtilities.EMPTY_OBJECT_ARRAY);
  }

  @Override
  public void postInitializeState()
  {
    getBasicDatePicker().addActionListener(new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          fDirtyDate = false;
          String dateInString = "";
          Date defaultDate = getBasicDatePicker().getDate();
          if (defaultDate != null)
          {
            String textOnEditor = getBasicDatePicker().getEditor().getText();
            // Day, month and year are read back from the editor text, parsed against every known
            // format, not from the picker's date.
            Calendar calendarOnEditor = DatePickerUtils.getCalendarOfDateAsStringOnEditor(getAllDateFormats(), textOnEditor);
            int date = calendarOnEditor.get(Calendar.DATE);
            // Calendar.MONTH is zero-based, so one is added: day 5 with month index 2 gives "5/3/"
            // followed by the year.
            int month = calendarOnEditor.get(Calendar.MONTH) + 1;
            int year = calendarOnEditor.get(Calendar.YEAR);
            dateInString = date + SLASH + month + SLASH + year;
          }
          else
          {
            // With no date, the literal NULL is sent instead of a date.
            dateInString = "NULL";
          }
          // The date text is sent before the datePicked action event is fired.
          invokeULC("setDateInString", new Object[] { dateInString });
          fireActionPerformedULC("datePicked", 0);
        }
    });
    getBasicDatePicker().getEditor().addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyTyped(KeyEvent e)
      {
        // Any typed key marks the text dirty so that the next focus loss commits it.
        fDirtyDate = true;
        fireKeyTypedULC(e.getKeyChar(), e.getModifiers());
      }
    });
  }

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    // These UIManager entries are global defaults. They are set before the picker is created so
    // that the new picker and its calendar header read them.
    UIManager.put("JXDatePicker.forceZoomable", Boolean.TRUE);
    UIManager.put("CalendarHeaderHandler",
        "org.jdesktop.swingx.plaf.basic.SpinningCalendarHeaderHandler");
    UIManager.put("SpinningCalendarHeader.focusableSpinnerText", Boolean.TRUE);
    UIManager.put("SpinningCalendarHeader.arrowsSurroundMonth", Boolean.TRUE);
    
    final JVDatePicker picker = super.createRealBasicObject();
    // Reports focus entering or leaving the picker as a whole, including its editor and popup
    // parts, as a property change with a boolean value.
    this.reporter = new CompoundFocusListener(picker);
    PropertyChangeListener listener = new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        // TRUE means focus arrived: the focus-gained event is sent and the current date becomes
        // the baseline for the next loss. Any other value is treated as focus loss.
        if (Boolean.TRUE.equals(evt.getNewValue()))
        {
          fireFocusGainedULC();
          fDateLastSynchronised = getBasicDatePicker().getDate();
        }
        else
        {
          fireFocusLostULC();
        }
      }
    };
    reporter.addPropertyChangeListener(listener);
    addFocusListener(picker);
    return picker;
  }

  @Override
  public void dispose()
  {
    // Releases the compound focus listener created in createBasicObject before the widget itself
    // is disposed.
    this.reporter.release();
    super.dispose();
  }

  private void addFocusListener(final JVDatePicker picker)
  {
    picker.getEditor().addFocusListener(new FocusListener()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        // NOP
      }

      @Override
      public void focusGained(FocusEvent e)
      {
        // Only when enabled by setSelectAllOnFocusGained: the text is written back to the editor
        // and then fully selected.
        if (fSelectAllOnFocusGained)
        {
          String text = picker.getEditor().getText();
          picker.getEditor().setText(text);
          picker.getEditor().selectAll();
        }
      }
    });
  }

  @Override
  public void setEnabled(boolean state)
  {
    // The enabling state depends on isEnabled, so targets are updated after the superclass has
    // changed it.
    super.setEnabled(state);
    updateEnablers();
  }

  /**
   * Sets whether the editor text is selected when the editor gains the focus.
   * @param selectAllOnFocusGained
   */
  public void setSelectAllOnFocusGained(boolean selectAllOnFocusGained)
  {
    fSelectAllOnFocusGained = selectAllOnFocusGained;
  }

  @Override
  public boolean isValid()
  {
    // Example: a disabled picker is always valid. An enabled mandatory picker without a date is
    // invalid, and an enabled optional picker is always valid.
    return !isEnabled() || isMandatoryEnabling();
  }

  @Override
  public boolean isEnabling()
  {
    return !isEnabled() || isMandatoryEnabling();
  }

  @Override
  public boolean isMandatoryEnabling()
  {
    return !isMandatory() || getBasicDatePicker().getDate() != null;
  }

  @Override
  public void setMandatory(boolean mandatory)
  {
    // An unchanged flag returns early, so targets are not notified again.
    if (fMandatory == mandatory)
    {
      return;
    }
    fMandatory = mandatory;
    updateEnablers();
  }

  @Override
  public boolean isMandatory()
  {
    return fMandatory;
  }

  public void setToolTipText(String text)
  {
    ValidationUtils.changeUserToolTip(getBasicDatePicker(), text);
  }

  @Override
  public void addTarget(IEnablingTarget component)
  {
    if (fEmptyStateListeners == null)
    {
      fEmptyStateListeners = new ArrayList<IEnablingTarget>();
    }
    fEmptyStateListeners.add(component);
    // A new target is set to the current state at once instead of waiting for the next change.
    component.setEnabled(isEnabling());
  }

  @Override
  public void removeTarget(IEnablingTarget component)
  {
    if (fEmptyStateListeners == null)
    {
      return;
    }
    // A target added twice is still present after one removal, because List.remove drops only the
    // first match.
    fEmptyStateListeners.remove(component);
  }

  private void updateEnablers()
  {
    boolean state = isEnabling();
    for (IEnablingTarget target : getEnablingTargets())
    {
      target.setEnabled(state);
    }
  }

  public List<IEnablingTarget> getEnablingTargets()
  {
    // When no target has been added, a fresh empty list is returned, and adding to it registers
    // nothing. Otherwise the internal list itself is returned.
    return fEmptyStateListeners != null ? fEmptyStateListeners :
        new ArrayList<IEnablingTarget>();
  }

  /**
   * This method is used to set the date of the UI object.
   *
   * @param date the date to be set
   */
  public void setDate(Date date)
  {
    getBasicDatePicker().setDate(date);
    updateEnablers();
  }

  /**
   * This method is used to set the date of the UI object.
   * Use it the same way you use {@link #setDate(Date)}
   * method but setting the date as string.
   *
   * @param dateInString the date to be set in string format
   * @throws ParseException if date is not valid
   */
  public void setDateInString(String dateInString) throws ParseException
  {
    // Uses the same day/month/year order that the action listener sends. A ParseException reaches
    // the caller before anything changes.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    Date parsedDate = simpleDateFormat.parse(dateInString);
    // The parsed date is applied through DatePickerUtils together with all known formats, not set
    // on the picker directly.
    DatePickerUtils.setSuitableDateToAvoidTimeZone(getBasicDatePicker(), parsedDate, getAllDateFormats());
    updateEnablers();
  }

  private List<Object> getAllDateFormats()
  {
    // The data type's input formats come first, followed by the picker's own formats. Without a
    // UIDateDataType2, only the picker's formats are used.
    List<?> formatList = Arrays.asList(getVBasicDatePicker().getFormats());
    if (fDataType instanceof UIDateDataType2)
    {
      UIDateDataType2 uiDateDataType2 = (UIDateDataType2) fDataType;
      List<Object> allInputDateFormats = uiDateDataType2.getAllInputDateFormats();
      allInputDateFormats.addAll(formatList);
      return allInputDateFormats;
    }
    return (List<Object>) formatList;
  }

  /**
   * This method always uses the default TimeZone on client.
   */
  @Override
  public void setTimeZone(String zoneId)
  {
    // The requested zone id is ignored.
    super.setTimeZone(TimeZone.getDefault().getID());
  }

  @Override
  public void addValidationTarget(UIYValidator target)
  {
    // Validation targets go into the same list as enabling targets.
    addTarget(target);
  }

  @Override
  public void removeValidationTarget(UIYValidator target)
  {
    removeTarget(target);
  }

  public void setValidationErrorMessage(String validationErrorMessage)
  {
    fValidationErrorMessage = validationErrorMessage;
  }

  public String getValidationErrorMessage()
  {
    return fValidationErrorMessage;
  }

  public void setDataType(IDataType dataType)
  {
    fDataType = dataType;
    if (fDataType instanceof UIDateDataType2)
    {
      final UIDateDataType2 dataType2 = (UIDateDataType2) fDataType;
      // Each formatted text field that asks for a formatter gets a new VDateFormatter bound to
      // that field and to this data type.
      getBasicDatePicker().getEditor().setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory()
        {
          @Override
          public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf)
          {
            return new VDateFormatter(tf, dataType2);
          }
        }
      );
      getBasicDatePicker().setFormattingLocale(dataType2.getFormattingLocale());
      getBasicDatePicker().setDisplayFormat(dataType2.getDisplayFormat());
    }
    // Targets are updated for any data type, including null.
    updateEnablers();
  }

  public IDataType getDataType()
  {
    return fDataType;
  }
}
