package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.ulc.server.validation.IValidatable;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.datatype.IDataType;
import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;
import com.solvozo.base.server.IDispatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server half of the rich dialog date picker (client: UIYDatePicker): a field with a calendar to
 * pick a date. The date is kept in milliseconds since 1970-01-01 UTC; Long.MIN_VALUE means no
 * date. Its input may be mandatory and is converted and checked by a data type.
 */
public class ULCYDatePicker extends ULCComponent implements IValidatable
{
  private static final long serialVersionUID = 1L;

  /** the date in milliseconds that stands for no date */
  private static final long NO_DATE = Long.MIN_VALUE;

  private long fDateInMillis;
  private Locale fFormattingLocale;
  private TimeZone fTimeZone;
  private boolean fSameAllFormatDate = true;
  private Long fLinkDate;
  private String fLinkFormatString;
  private boolean fMandatory;
  private String fValidationErrorMessage;
  private IDataType fDataType;

  public ULCYDatePicker()
  {
    this(System.currentTimeMillis());
  }

  public ULCYDatePicker(long date)
  {
    super();
    fDateInMillis = date;
  }

  /**
   * @return the date, <code>null</code> if none
   */
  public Date getDate()
  {
    return fDateInMillis == NO_DATE ? null : new Date(fDateInMillis);
  }

  /**
   * @param dateInMillis the date in milliseconds since 1970-01-01 UTC, Long.MIN_VALUE for none
   */
  public void setDateInMillis(long dateInMillis)
  {
    fDateInMillis = dateInMillis;
    setStateUI("date", getDate());
  }

  public void setFormattingLocale(Locale formattingLocale)
  {
    fFormattingLocale = formattingLocale;
    setStateUI("formattingLocale", formattingLocale);
  }

  public void setTimeZone(TimeZone timeZone)
  {
    fTimeZone = timeZone;
    setStateUI("timeZone", timeZone.getID());
  }

  /**
   * @param sameAllFormatDate whether all formats of the picker show the same date
   */
  public void setSameAllFormatDate(boolean sameAllFormatDate)
  {
    fSameAllFormatDate = sameAllFormatDate;
    setStateUI("sameAllFormatDate", sameAllFormatDate);
  }

  /**
   * Sets the date that the picker's link shows (e.g. "today"), formatted with the format string.
   */
  public void setLinkDate(long linkDate, String linkFormatString)
  {
    fLinkDate = linkDate;
    fLinkFormatString = linkFormatString;
    invokeUI("setLinkDate", new Object[] {new Object[] {fLinkDate, fLinkFormatString}});
  }

  public boolean isMandatory()
  {
    return fMandatory;
  }

  public void setMandatory(boolean mandatory)
  {
    boolean old = fMandatory;
    fMandatory = mandatory;
    setStateUI("mandatory", old, mandatory);
  }

  @Override
  public String getValidationErrorMessage()
  {
    return fValidationErrorMessage;
  }

  @Override
  public void setValidationErrorMessage(String validationErrorMessage)
  {
    fValidationErrorMessage = validationErrorMessage;
    setStateUI("validationErrorMessage", validationErrorMessage);
  }

  public IDataType getDataType()
  {
    return fDataType;
  }

  public void setDataType(IDataType dataType)
  {
    fDataType = dataType;
    setStateUI("dataType", dataType);
  }

  public void addActionListener(IActionListener listener)
  {
    addListener(IActionListener.class, listener);
  }

  public void removeActionListener(IActionListener listener)
  {
    removeListener(IActionListener.class, listener);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    if (fFormattingLocale != null)
    {
      setStateUI("formattingLocale", fFormattingLocale);
    }
    if (fTimeZone != null)
    {
      setStateUI("timeZone", fTimeZone.getID());
    }
    setStateUI("sameAllFormatDate", fSameAllFormatDate);
    if (fLinkDate != null)
    {
      invokeUI("setLinkDate", new Object[] {new Object[] {fLinkDate, fLinkFormatString}});
    }
    setStateUI("mandatory", fMandatory);
    setStateUI("validationErrorMessage", fValidationErrorMessage);
    setStateUI("dataType", fDataType);
    setStateUI("date", getDate());
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYDatePicker";
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCYDatePickerDispatcher(this);
  }

  /**
   * Takes the date the user picked or typed on the client.
   */
  protected static class ULCYDatePickerDispatcher extends ULCComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    protected ULCYDatePickerDispatcher(ULCYDatePicker datePicker)
    {
      super(datePicker);
    }

    private ULCYDatePicker datePicker()
    {
      return (ULCYDatePicker) getComponent();
    }

    public void setDateInMillis(Long dateInMillis)
    {
      datePicker().fDateInMillis = dateInMillis == null ? NO_DATE : dateInMillis;
    }

    /**
     * @param dateInString the date as day/month/year, the form the client sends
     */
    public void setDateInString(String dateInString) throws ParseException
    {
      datePicker().fDateInMillis = new SimpleDateFormat("dd/MM/yyyy").parse(dateInString).getTime();
    }

    public void datePicked()
    {
      ActionEvent event = new ActionEvent(datePicker(), "datePicked", 0);
      datePicker().distributeToListeners(IActionListener.class, l -> l.actionPerformed(event));
    }
  }
}
