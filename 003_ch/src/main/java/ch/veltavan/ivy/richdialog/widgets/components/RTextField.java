/*
 * A text field widget that keeps its content as a typed value (String, Number or java.util.Date)
 * and converts it to and from the scripting types String, Number, Date, DateTime and Time. A null
 * value reads as the type's default, and content that cannot be converted reads as the type's
 * invalid marker. Most string setters first pass their argument through MacroExpandAspect's macro
 * expansion. Style and component API calls go to a ValidatableRichComponentImpl, and validation
 * settings go to a ValidatableWidgetImpl; initialize creates both. Icons are looked up through the
 * IconProviderManager's provider, keeping the expanded URI next to the loaded icon.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.richdialog.icons.IconProviderManager;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.ValidatableWidgetImpl;
import ch.veltavan.ivy.richdialog.widgets.internal.ValidatableRichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.validation.IValidatableWidget;
import ch.veltavan.ivy.richdialog.widgets.validation.IValidationConfiguration;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues;
import ch.veltavan.ivy.ulc.server.ULCYTextField;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.util.Font;
import com.solvozo.base.application.util.ULCIcon;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class RTextField extends ULCYTextField implements IRichComponent,
		IStylableWidget, IValidatableWidget
{
	/**
	 * Used only by loadIconFromCMS to report icons that could not be loaded.
	 */
	private static final Logger LOGGER = Logger.getLogger(RTextField.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Receives style, layout, validator-manager and rich component API calls; it stays null until
	 * initialize runs.
	 */
	private ValidatableRichComponentImpl<RTextField> fImpl;
	/**
	 * Holds the validation name or configuration and supplies the error message copied into the
	 * field after each validation change.
	 */
	private ValidatableWidgetImpl fValidatableWidgetImpl;

	/**
	 * Expanded CMS URIs as last set, kept even when loading the icon failed and a null icon was
	 * set.
	 */
	private String fLeadingIconUri;
	private String fLeadingMouseOverIconUri;
	private String fTrailingIconUri;
	private String fTrailingMouseOverIconUri;

	public RTextField()
	{
		this("");//$NON-NLS-1$
	}

	public RTextField(String text)
	{
		super();
		setHorizontalAlignment(2);
		// setText runs before initialize, so both helper fields are still null during this first
		// value assignment.
		setText(text);
		initialize();
	}

	private void initialize()
	{
		fValidatableWidgetImpl = new ValidatableWidgetImpl(this);
		fImpl = new ValidatableRichComponentImpl<RTextField>(this);
		// Copies the helper's current error message into the field so it matches the validation
		// the helper starts with.
		setValidationErrorMessage(fValidatableWidgetImpl
				.getValidationErrorMessage());
	}

	public IPanelComponentAPI getPanelComponentAPI()
	{
		// The panel API is the same object as the rich component API, namely fImpl.
		return getRichComponentAPI();
	}

	@Override
	public IRichComponentAPI getRichComponentAPI()
	{
		return fImpl;
	}

	@Override
	public String getStyle()
	{
		return fImpl.getStyle();
	}

	public void setStyle(String style)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), style);
		fImpl.setStyle(expanded);
	}

	@Deprecated
	@Override
	public void setValidationConfiguration(String validationConfig)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), validationConfig);
		fValidatableWidgetImpl.setValidationConfiguration(expanded);
	}

	@Deprecated
	@Override
	public String getValidationConfiguration()
	{
		return fValidatableWidgetImpl.getValidationConfiguration();
	}

	public String getValidation()
	{
		return fValidatableWidgetImpl.getValidation();
	}

	@Override
	public void setValidation(String validationName)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), validationName);
		fValidatableWidgetImpl.setValidation(expanded);
		// Refreshes the field's error message so it matches the validation just set;
		// setValidationInternal does the same after a configuration change.
		setValidationErrorMessage(fValidatableWidgetImpl
				.getValidationErrorMessage());
	}

	void setValidationInternal(IValidationConfiguration validationConfiguration)
	{
		fValidatableWidgetImpl.setValidationInternal(validationConfiguration);
		setValidationErrorMessage(fValidatableWidgetImpl
				.getValidationErrorMessage());
	}

	public IValidatorManager getValidatorManager()
	{
		return fImpl.getValidatorManager();
	}

	@Override
	public String getStyleProperties()
	{
		return fImpl.getStyleProperties();
	}

	public void setStyleProperties(String styleProperties)
	{
		// fImpl is null until initialize has run, so a call made before that is ignored rather
		// than throwing.
		if (fImpl != null)
		{
			fImpl.setStyleProperties(styleProperties);
		}
	}

	public void setupLayoutStyle()
	{
		fImpl.setupLayoutStyle();
	}

	@Override
	public void setupStyle()
	{
		fImpl.setupStyle();
	}

	@Override
	public void setFont(Font font)
	{
		// A null font is ignored and the current font is kept.
		if (font != null)
		{
			super.setFont(font);
		}
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @param value
	 */
	public void setValueAsString(String value)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), value);
		// A default marker clears the value to null; an invalid marker is dropped and leaves the
		// current value unchanged; any other string is stored as is.
		if (IvyDefaultValues.isDefaultObject(expanded))
		{
			setValue(null);
		}
		else if (!IvyInvalidValues.isInvalidValue(expanded))
		{
			setValue(expanded);
		}
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @return value
	 */
	public String getValueAsString()
	{
		Object value = getValue();
		if (value == null)
		{
			return IvyDefaultValues.DEFAULT_STRING;
		}
		if (value instanceof String)
		{
			return (String) value;
		}
		// A Number or Date value on a field that has a validation reads as the invalid string.
		// Without a validation, Dates are formatted through DateTime and other types through
		// toString.
		if (getValidation() != null)
		{
			return IvyInvalidValues.INVALID_STRING;
		}
		if (value instanceof java.util.Date)
		{
			// Does not loop: getValueAsDateTime returns at once for a java.util.Date value.
			return getValueAsDateTime().toString();
		}
		return value.toString();
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @param value
	 */
	public void setValueAsNumber(Number value)
	{
		// Same rule as setValueAsString: default clears, invalid is ignored, anything else is
		// stored as the Number itself.
		if (IvyDefaultValues.isDefaultObject(value))
		{
			setValue(null);
		}
		else if (!IvyInvalidValues.isInvalidValue(value))
		{
			setValue(value);
		}
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @return the value as a number, parsed with the formatting locale if the
	 *         value is a string
	 */
	public Number getValueAsNumber()
	{
		Object value = getValue();
		if (value == null)
		{
			return IvyDefaultValues.DEFAULT_NUMBER;
		}
		if (value instanceof Number)
		{
			return (Number) value;
		}
		// A String value with a validation set is not parsed; only fields without a validation
		// fall through to locale parsing.
		if (getValidation() != null)
		{
			return IvyInvalidValues.INVALID_NUMBER;
		}
		try
		{
			String source = getValueAsString();
			// NumberFormat.parse reads from the start of the text and stops at the first character
			// it cannot use. With a locale that groups by comma, "1,234.5" gives 1234.5 and
			// "12abc" gives 12; text with no leading number throws and returns the invalid number.
			Number number = NumberFormat.getInstance(
					RDataWidgetUtil.getFormattingLocale()).parse(source);
			return number;
		}
		catch (ParseException ex)
		{
			return IvyInvalidValues.INVALID_NUMBER;
		}
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @param date
	 */
	public void setValueAsDate(Date date)
	{
		if (IvyDefaultValues.isDefaultObject(date))
		{
			setValue(null);
		}
		else if (!IvyInvalidValues.isInvalidValue(date))
		{
			// Stored as java.util.Date, so the date-style getters later return it through their
			// instanceof branch without parsing.
			java.util.Date javaDate = date.toJavaDate();
			setValue(javaDate);
		}
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @return Date
	 */
	public Date getValueAsDate()
	{
		Object value = getValue();
		if (value == null)
		{
			return Date.UNINITIALIZED_DATE;
		}
		if (value instanceof java.util.Date)
		{
			return new Date((java.util.Date) value);
		}
		if (getValidation() != null)
		{
			return Date.INVALID;
		}
		String source = getValueAsString();
		try
		{
			// Tries the MEDIUM date format of the formatting locale first. If that fails, text
			// that parses as a MEDIUM time still yields a Date, built with the no-argument
			// constructor rather than from the parsed time.
			java.util.Date javaDate = DateFormat.getDateInstance(
					DateFormat.MEDIUM, RDataWidgetUtil.getFormattingLocale())
					.parse(source);
			return new Date(javaDate);
		}
		catch (ParseException ex1)
		{
			try
			{
				java.util.Date time = DateFormat.getTimeInstance(
						DateFormat.MEDIUM, RDataWidgetUtil.getFormattingLocale())
						.parse(source);
				if (time != null)
				{
					return new Date();
				}
			}
			catch (ParseException ignore)
			{
			}
		}
		return Date.INVALID;
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @return
	 */
	public DateTime getValueAsDateTime()
	{
		Object value = getValue();
		if (value == null)
		{
			return DateTime.UNINITIALIZED_DATE_TIME;
		}
		if (value instanceof java.util.Date)
		{
			return new DateTime((java.util.Date) value);
		}
		if (getValidation() != null)
		{
			return DateTime.INVALID;
		}
		String source = getValueAsString();
		try
		{
			// Tries date and time first, then date alone, then time alone. DateFormat.parse
			// accepts a matching prefix, so trying date alone first would succeed on a full
			// date-time text and drop its time part.
			java.util.Date dateTime = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, DateFormat.MEDIUM,
					RDataWidgetUtil.getFormattingLocale()).parse(source);
			return new DateTime(dateTime);
		}
		catch (ParseException ex)
		{
			try
			{
				java.util.Date date = DateFormat.getDateInstance(
						DateFormat.MEDIUM, RDataWidgetUtil.getFormattingLocale())
						.parse(source);
				return new DateTime(date);
			}
			catch (ParseException ex1)
			{
				try
				{
					java.util.Date time = DateFormat.getTimeInstance(
							DateFormat.MEDIUM,
							RDataWidgetUtil.getFormattingLocale()).parse(source);
					Date today = new Date();
					// Combines year, month and day from a no-argument Date with the hours, minutes
					// and seconds read from the parsed time.
					return new DateTime(today.getYear(), today.getMonth(),
							today.getDay(), time.getHours(), time.getMinutes(),
							time.getSeconds());
				}
				catch (ParseException ignore)
				{
				}
			}
		}
		return DateTime.INVALID;
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @param dateTime
	 */
	public void setValueAsDateTime(DateTime dateTime)
	{
		// Default clears the value, invalid is ignored, and otherwise the DateTime is stored as a
		// java.util.Date.
		if (IvyDefaultValues.isDefaultObject(dateTime))
		{
			setValue(null);
		}
		else if (!IvyInvalidValues.isInvalidValue(dateTime))
		{
			java.util.Date javaDate = dateTime.toJavaDate();
			setValue(javaDate);
		}
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @return
	 */
	public Time getValueAsTime()
	{
		Object value = getValue();
		if (value == null)
		{
			return Time.UNINITIALIZED_TIME;
		}
		if (value instanceof java.util.Date)
		{
			return new Time((java.util.Date) value);
		}
		if (getValidation() != null)
		{
			return Time.INVALID;
		}
		// Here the value is neither null nor a java.util.Date and there is no validation, so this
		// goes through the string-parsing chain of getValueAsDateTime; a usable result supplies
		// its time part.
		DateTime dateTime = getValueAsDateTime();
		if (!IvyDefaultValues.isDefaultObject(dateTime)
				&& !IvyInvalidValues.isInvalidValue(dateTime))
		{
			return dateTime.getTime();
		}
		else
		{
			try
			{
				String source = getValueAsString();
				// Reached when getValueAsDateTime gave a default or invalid DateTime; a last
				// MEDIUM time-only parse decides between a Time and the invalid marker.
				java.util.Date time = DateFormat.getTimeInstance(
						DateFormat.MEDIUM, RDataWidgetUtil.getFormattingLocale())
						.parse(source);
				return new Time(time);
			}
			catch (ParseException ex)
			{
				return Time.INVALID; // ignore
			}
		}
	}

	/**
	 * Support
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues} and
	 * {@link ch.veltavan.ivy.scripting.objects.util.IvyInvalidValues}
	 * 
	 * @param time
	 */
	public void setValueAsTime(Time time)
	{
		// Same storing rule as the other typed setters; the time is kept as a java.util.Date.
		if (IvyDefaultValues.isDefaultObject(time))
		{
			setValue(null);
		}
		else if (!IvyInvalidValues.isInvalidValue(time))
		{
			java.util.Date javaDate = time.toJavaDate();
			setValue(javaDate);
		}
	}

	/**
	 * Sets the text of the field. A <code>null</code> text is treated as an
	 * empty string.
	 * 
	 * @param t
	 */
	public void setText(String t)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), t);
		// A null text, before or after expansion, becomes the empty string before it reaches
		// setValueAsString.
		setValueAsString(expanded == null ? ""
				: expanded);
	}

	/**
	 * Returns the text for the field that was previously set with
	 * {@link #setText(String)} or entered by the user.
	 * 
	 * @return text or {@link IvyDefaultValues#DEFAULT_STRING}
	 */
	public String getText()
	{
		// Goes through getValueAsString, so a non-String value comes back as its formatted text,
		// or as the invalid string when a validation is set.
		return getValueAsString();
	}

	@Override
	@Deprecated
	public Object getValidationStatus()
	{
		// Maps isValid to the status strings "Ok" and "Error".
		return isValid() ? "Ok" : "Error";
	}

	@Override
	@Deprecated
	public boolean isValid()
	{
		// Valid exactly when the validator reports no errors.
		return !getValidator().hasErrors();
	}

	public void setLeadingIconUri(String iconCmsUri)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), iconCmsUri);
		// The URI is stored before loading, so the getter returns it even if loadIconFromCMS
		// returned null.
		fLeadingIconUri = expanded;
		setLeadingIcon(loadIconFromCMS(expanded));
	}

	public String getLeadingIconUri()
	{
		return fLeadingIconUri;
	}

	public void setLeadingIconMouseOverUri(String iconCmsUri)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), iconCmsUri);
		fLeadingMouseOverIconUri = expanded;
		setLeadingIconMouseOver(loadIconFromCMS(expanded));
	}

	public String getLeadingMouseOverIconUri()
	{
		return fLeadingMouseOverIconUri;
	}

	public void setTrailingIconUri(String iconCmsUri)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), iconCmsUri);
		fTrailingIconUri = expanded;
		setTrailingIcon(loadIconFromCMS(expanded));
	}

	/**
	 * Returns the trailing mouse-over URI, the same field that getTrailingIconMouseOverUri
	 * returns.
	 */
	public String getTrailingMouseOverIconUri()
	{
		return fTrailingMouseOverIconUri;
	}

	public void setTrailingIconMouseOverUri(String iconCmsUri)
	{
		String expanded = (String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
				MacroExpandAspect.aspectOf(), iconCmsUri);
		fTrailingMouseOverIconUri = expanded;
		setTrailingIconMouseOver(loadIconFromCMS(expanded));
	}

	public String getTrailingIconMouseOverUri()
	{
		return fTrailingMouseOverIconUri;
	}

	private ULCIcon loadIconFromCMS(String iconUri)
	{
		// Any exception from the provider is caught below. The warning names the field and the
		// URI, and the method returns null, so the setter installs a null icon.
		IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
		try
		{
			return iconProvider.getUlcIcon(iconUri);
		}
		catch (Exception e)
		{
			LOGGER.warn("Cannot find icon for text field " + getName() //$NON-NLS-1$
					+ " with CMS URI " + iconUri); //$NON-NLS-1$
		}
		return null;
	}

}
