package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.ValidatableWidgetImpl;
import ch.veltavan.ivy.richdialog.widgets.internal.ValidatableRichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.validation.IValidationConfiguration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.ulc.server.ULCDateDataType2;
import ch.veltavan.ivy.ulc.server.ULCYDatePicker;
import ch.veltavan.ivy.ulc.server.validation.IValidatableElement;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.log.Logger;

import java.util.Locale;
import java.util.TimeZone;

/**
 * This class represents the "DatePicker" ULC Widget.
 * <p>
 * <img alt="DatePicker" src="doc-files/DatePicker.jpg">
 * <p>
 * This widget is intended for picking a single date from a calender. If the date
 * picker is enabled, the user can select a date by clicking the combobox and choosing a
 * date or by manually typing in a value in the represented textfield. This
 * Widget accepts java standard date formatting patterns.
 * <p>
 * The date picker can display multiple calenders. This allows to enter date range as
 * for instance starting date and ending date. For more information please see the
 * online help.
 * <p>
 * <b>Detailed Method Description</b>
 * <p>
 * RDatePicker extends ULCDatePicker.
 * <p>
 * Method {@link RDatePicker#getDate()} 
 * <br>[Method is DEPRECATED inside a rich dialog! Use {@link RDatePicker#getValueAsDate()} instead]:
 * returns the date of a rich dialog RDatePicker field as java.util.Date.
 * <p>
 * Method {@link RDatePicker#setDate(java.util.Date)}
 * <br>[Method is DEPRECATED inside a rich dialog! Use {@link RDatePicker#setValueAsDate(Date)} instead]::
 * loads the RDatePicker field with a date given by a java.util.Date or java.sql.Date.
 * <p>
 * Method {@link RDatePicker#setTimeZone(TimeZone)}
 * <br>[Method is DEPRECATED inside a rich dialog! Use {@link RDatePicker#setTimeZone(String)} instead]:
 * sets the time zone with a java.util.TimeZone object for selected dates.
 * <p>
 * Method {@link RDatePicker#getValueAsDate()}
 * <br>returns the date of a rich dialog RDatePicker field as ch.veltavan.ivy.scripting.objects.Date.
 * <p>
 * Method {@link RDatePicker#setValueAsDate(Date)}
 * <br>loads the RDatePicker field with the given date specified as ch.veltavan.ivy.scripting.objects.Date.
 * <p>
 * Method {@link RDatePicker#setTimeZone(String)}
 * <br>sets the time zone by its id for selected dates
 * <p>
 * Inherited methods:
 * 
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#addDateChangeListener(com.solvozo.base.application.event.DateChangeListener)
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#addTimeZoneChangeListener(com.solvozo.base.application.event.TimeZoneChangeListener)
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#getDate()
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#getDateFormat()
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#getDateInMillis()
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#getTimeZone()
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#setDate(java.util.Date)
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#setDateFormat(java.lang.String)
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#setDateInMillis(long)
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#setSameAllFormatDate(boolean)
 * @see ch.veltavan.ivy.ulc.server.ULCYDatePicker#setTimeZone(java.util.TimeZone)
 * @see com.solvozo.base.application.ULCComponent#addErrorCorrectionListener(com.solvozo.base.application.event.ErrorCorrectionListener)
 * @see com.solvozo.base.application.ULCComponent#addFocusListener(com.solvozo.base.application.event.FocusListener)
 * @see com.solvozo.base.application.ULCComponent#addKeyListener(com.solvozo.base.application.event.KeyListener)
 * @see com.solvozo.base.application.ULCComponent#getDeclaredConstraint(java.lang.String)
 * @see com.solvozo.base.application.ULCComponent#getHint(java.lang.String)
 * @see com.solvozo.base.application.ULCComponent#getState()
 * @see com.solvozo.base.application.ULCComponent#getStyleAttribute(java.lang.String)
 * @see com.solvozo.base.application.ULCComponent#isEnabled()
 * @see com.solvozo.base.application.ULCComponent#isShowing()
 * @see com.solvozo.base.application.ULCComponent#isValid()
 * @see com.solvozo.base.application.ULCComponent#isVisible()
 * @see com.solvozo.base.application.ULCComponent#removeErrorCorrectionListener(com.solvozo.base.application.event.ErrorCorrectionListener)
 * @see com.solvozo.base.application.ULCComponent#removeFocusListener(com.solvozo.base.application.event.FocusListener)
 * @see com.solvozo.base.application.ULCComponent#removeKeyListener(com.solvozo.base.application.event.KeyListener)
 * @see com.solvozo.base.application.ULCComponent#requestFocus()
 * @see com.solvozo.base.application.ULCComponent#setEnabled(boolean)
 * @see com.solvozo.base.application.ULCComponent#setFormattingLocale(java.util.Locale)
 * @see com.solvozo.base.application.ULCComponent#setHint(java.lang.String, java.lang.String)
 * @see com.solvozo.base.application.ULCComponent#setState(java.lang.Object)
 * @see com.solvozo.base.application.ULCComponent#setStyleAttribute(java.lang.String, java.lang.String)
 * @see com.solvozo.base.application.ULCComponent#setVisible(boolean)
 */
public class RDatePicker extends ULCYDatePicker implements IRichComponent, IStylableWidget, IValidatableElement
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds the rich component state: style, validator manager and component API.
   */
  private ValidatableRichComponentImpl<RDatePicker> fImpl;
  /**
   * Holds the validation name and provides the error message copied into the picker.
   */
  private ValidatableWidgetImpl fValidatableWidgetImpl;

  /**
   * constructor for NUCLEUS (NUCLEUS is a ULC proxy for GUI-builder to represent ULC components)
   */
  public RDatePicker()
  {
    // Starts as uninitialized, so a freshly built picker shows no date.
    initialize();
    setValueAsDate(Date.UNINITIALIZED_DATE);
  }

  /**
   * constructor for NUCLEUS (NUCLEUS is a ULC proxy for GUI-builder to represent ULC components)
   */
  public RDatePicker(long date)
  {
    // The given date is kept; unlike the no-argument constructor, it is not reset to
    // uninitialized.
    super(date);
    initialize();
  }
  
  private void initialize()
  {
    // Must exist before the validator manager is read below.
    fImpl = new ValidatableRichComponentImpl<RDatePicker>(this);
    // The same locale is used for the component and the date data type, so parsing and display
    // agree.
    Locale locale = RichDialogMetaData.getFormattingLocale();
    super.setFormattingLocale(locale);
    fValidatableWidgetImpl = new ValidatableWidgetImpl(this);
    // Copy validation error message
    setValidationErrorMessage(fValidatableWidgetImpl.getValidationErrorMessage());
    IValidatorManager validatorManager = fImpl.getValidatorManager();
    // Set a custom ULCDateDataType2 which stores the error message from validatorManager
    setDataType(new ULCDateDataType2(validatorManager.getULCErrorManager(), 2, locale));    
  }

  /**
   * @return the date as a long value representing a date/time value in milliseconds.
   * 
   * @see java.util.Date#getTime()
   */
  public long getDateInMillis()
  {
    java.util.Date rawDate = getDate();
    return (rawDate == null) ? Long.MIN_VALUE : rawDate.getTime();
  }

  /**
  @sharedVisibility
  @deprecated Use {@link RDatePicker#getValueAsDate()} instead.
  @templateMethod
  @eguid A10D6A81306B65FD
  @return the date of the RDatePicker
  GROOVY */
  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public java.util.Date getDate()
  {
    // Returns the raw ULC value, which may be null. getValueAsDate maps that null to
    // UNINITIALIZED_DATE.
    return super.getDate();
  }

  /**
  @sharedVisibility
  @deprecated Use {@link RDatePicker#setValueAsDate(Date)} instead.
  @templateMethod
  @eguid A10D6A81306BA87C
  @param date Date to be set at the rich widget
  GROOVY */
  @Deprecated
  public void setDate(java.util.Date date)
  {
    // In the visual editor the call does nothing at all: no warning and no value change.
    if (!RichDialogUtil.isRunningInVisualEditor())
    {
      IProcessModelVersion processModelVersion = RichDialogMetaData.getProcessModelVersion();
      // The warning is logged only when a process model version is available; the value is set
      // either way.
      if (processModelVersion != null)
      {
        Logger runtimeLog = processModelVersion.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG);
        runtimeLog.warn("The method setDate(Date) is deprecated. Use setValueAsDate(Date) instead.");
      }
      
      // A null date clears the picker instead of being passed on as null.
      if (date != null)
      {
        setValueAsDate(new Date(date));
      }
      else
      {
        setValueAsDate(Date.UNINITIALIZED_DATE);
      }
    }
  }
  
  /**
  @sharedVisibility
  @templateMethod
  @param serverDate the date to be set at the RDatePicker
  GROOVY 
  GEN(!%){@link RDatePicker#getDate()}
  */
  public void setValueAsDate(Date serverDate)
  {
    // UNINITIALIZED_DATE is matched by identity, so only that exact instance clears the picker.
    // Long.MIN_VALUE is the value used for "no date".
    if (serverDate == null || Date.UNINITIALIZED_DATE == serverDate)
    {
      setDateInMillis(Long.MIN_VALUE);
    }
    else
    {
      // Date.INVALID is ignored, so the previously shown date stays.
      if (!Date.INVALID.equals(serverDate))
      {
        setDateInMillis(serverDate.toJavaDate().getTime());
      }
    }
  }

  /**
  @sharedVisibility
  @templateMethod
  @return the date of the RDatePicker
  GROOVY 
  GEN(!%){@link RDatePicker#setDate(Date)}
  */
  public Date getValueAsDate()
  {
    // A null raw date maps to UNINITIALIZED_DATE, so callers never receive null.
    java.util.Date rawDate = super.getDate();
    return (rawDate == null) ? Date.UNINITIALIZED_DATE : new Date(rawDate);
  }

  /**
  @sharedVisibility
  @deprecated Use {@link RDatePicker#setTimeZone(String)} instead.
  @templateMethod
  @eguid A10DB2AF811DA231
  @param timeZone the timeZone to be set in the RichDialog
  GROOVY */
  @Override
  @Deprecated
  public void setTimeZone(TimeZone timeZone)
  {
    // A null time zone falls back to the JVM default instead of being passed on.
    if (timeZone != null)
    {
      super.setTimeZone(timeZone);
    }
    else
    {
      super.setTimeZone(TimeZone.getDefault());
    }
  }
  // END OF SUBSTITUTION

  /**
   * {@inheritDoc}
   */
  public IPanelComponentAPI getPanelComponentAPI()
  {
    // The panel API and the rich component API are the same object.
    return getRichComponentAPI();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  /**
   * {@inheritDoc}
   */
  public void setStyle(String style)
  {
    // The argument is macro expanded by MacroExpandAspect
    fImpl.setStyle(style);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }

  /**
   * {@inheritDoc}
   */
  public void setStyleProperties(String styleProperties)
  {
    fImpl.setStyleProperties(styleProperties);      
  }
  
  /**
   * {@inheritDoc}
   */
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setupStyle()
  {
    fImpl.setupStyle();
  }
  
  /**
   * {@inheritDoc}
   */
  public IValidatorManager getValidatorManager()
  {
    return fImpl.getValidatorManager();
  }

  /**
   * {@inheritDoc}
   */
  public String getValidation()
  {
    return fValidatableWidgetImpl.getValidation();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setValidation(String validationName)
  {
    // The argument is macro expanded by MacroExpandAspect
    fValidatableWidgetImpl.setValidation(validationName);
    // Copy validation error message
    setValidationErrorMessage(fValidatableWidgetImpl.getValidationErrorMessage());
  }

  /**
   * Package-level variant taking a ready configuration instead of a name. The error message is
   * copied just as in setValidation.
   */
  void setValidationInternal(IValidationConfiguration validationConfiguration)
  {
    fValidatableWidgetImpl.setValidationInternal(validationConfiguration);
    // Copy validation error message
    setValidationErrorMessage(fValidatableWidgetImpl.getValidationErrorMessage());
  }

  /*!(
   * @param linkDate cross field check with linkDate
   * @param linkFormatString define for both dates the same date format
   )!*/
  @Override
  public void setLinkDate(long linkDate, String linkFormatString)
  {
    // The arguments are macro expanded by MacroExpandAspect
    setSameAllFormatDate(false);
    // Same-format mode is switched off before the link date and its format are applied.
    super.setLinkDate(linkDate, linkFormatString);
  }
}
