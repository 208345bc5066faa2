/*
 * Builds validation configurations for rich dialog widgets from project configurations stored in
 * the ANYTHING format. createValidationConfiguration picks a formatting locale and maps the
 * configuration class name to a UlcDataType. It then passes the nested datatype model to
 * createUlcDataType, which dispatches to one builder for each kind of data. The date, time, number
 * and percent builders look up a named scripting format through the project configuration manager.
 * Every builder takes the ULC error manager from either the constructor context or the current
 * panel. Any failure while building the ULC data type itself is logged and yields null rather than
 * propagating.
 */
package ch.veltavan.ivy.richdialog.widgets.validation.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.config.ConfigFormat;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogConstructorContext;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.validation.IValidationConfiguration;
import ch.veltavan.ivy.scripting.format.DateAndTimeFormatType;
import ch.veltavan.ivy.scripting.format.DateFormatConfig;
import ch.veltavan.ivy.scripting.format.DateTimeFormatConfig;
import ch.veltavan.ivy.scripting.format.FormatConfig;
import ch.veltavan.ivy.scripting.format.FormatConfigFactoryManager;
import ch.veltavan.ivy.scripting.format.IFormatConfigFactory;
import ch.veltavan.ivy.scripting.format.NumberFormatConfig;
import ch.veltavan.ivy.scripting.format.NumberFormatType;
import ch.veltavan.ivy.scripting.format.TimeFormatConfig;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.ulc.server.ULCDateDataType2;
import ch.veltavan.ivy.ulc.server.ULCDateTimeDataType2;
import ch.veltavan.ivy.ulc.server.ULCNumberDataType2;
import ch.veltavan.ivy.ulc.server.ULCPercentDataType2;
import ch.veltavan.ivy.ulc.server.ULCRegularExpressionDataType2;
import ch.veltavan.ivy.ulc.server.ULCTimeDataType2;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.datatype.IDataType;
import com.solvozo.base.application.datatype.ULCAbstractErrorManager;
import com.solvozo.base.application.datatype.ULCPercentDataType;
import com.solvozo.base.application.datatype.ULCRegularExpressionDataType;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

class ValidationConfigurationFactory
{
  private static final Logger LOGGER = Logger.getLogger(ValidationConfigurationFactory.class);
  /**
   * Source of the named format configurations looked up in getFormatingConfig; set once in the
   * constructor and asserted to be non-null.
   */
  private IProjectConfigurationManager fProjectConfigurationManager;

  ValidationConfigurationFactory(IProjectConfigurationManager projectConfigurationManager)
  {
    assert projectConfigurationManager != null : "parameter projectConfigurationManager must not be null.";
    fProjectConfigurationManager = projectConfigurationManager;
  }

  /**
   * Returns null and logs a warning when the configuration is not stored as ANYTHING. Throws
   * IllegalArgumentException when its class name has no matching UlcDataType. The result may still
   * carry a null data type, because createUlcDataType returns null for an unsupported kind or on
   * any exception.
   */
  IValidationConfiguration createValidationConfiguration(IConfiguration config) throws PersistencyException
  {
    if (config.getConfigFormat() != ConfigFormat.ANYTHING)
    {
      LOGGER.warn("Invalid validation configuration <{0}>, content type must be ANYTHING (skipped)", config.getName());
      return null;
    }

    // Inside a ULC request the session's formatting locale is used; outside one, the locale comes
    // from stored preferences.
    Locale formattingLocale;
    if (RichDialogMetaData.isRunningInUlcRequest())
    {
      formattingLocale = RichDialogMetaData.getSession().getFormattingLocale();
    }
    else
    {
      formattingLocale = getVisualEditorFormattingLocale();
    }

    // The same locale is used to read this configuration and later to build the data type, so both
    // agree on number and date conventions.
    Anything validationConfig = config.getAsAnything(formattingLocale);
    String configClassName = config.getConfigurationClass().getName();
    UlcDataType dataType = UlcDataType.getValueFor(configClassName);
    if (dataType == null)
    {
      throw new IllegalArgumentException("Invalid config. Class is not an ulc datatype class: " + configClassName);
    }

    // The datatype-specific settings, such as the format name, min, max and expressions, live in a
    // nested model under CONFIG_DATATYPE rather than at the top level.
    Anything ulcDataTypeConfig = validationConfig.get(ValidationConstants.CONFIG_DATATYPE);
    IDataType ulcDataType = createUlcDataType(dataType, ulcDataTypeConfig, formattingLocale);
    return new ValidationConfigurationImpl(config.getName(), validationConfig, ulcDataType);
  }

  /**
   * Reads language and country from the default preference scope of the designer IDE node. With
   * nothing stored, the fallbacks give the locale en_GB.
   */
  private Locale getVisualEditorFormattingLocale()
  {
    IScopeContext projectScope = DefaultScope.INSTANCE;
    IEclipsePreferences preferencesStore = projectScope.getNode("ch.veltavan.ivy.designer.ide");
    String language = preferencesStore.get("FORMATTING_LOCALE_LANGUAGE", "en");
    String country = preferencesStore.get("FORMATTING_LOCALE_COUNTRY", "GB");
    return new Locale(language, country);
  }

  /**
   * Catches every Exception, logs it with the kind, model and locale, and returns null. This
   * includes an IllegalStateException from getULCErrorManager and a PersistencyException from the
   * format lookup. An unsupported kind also returns null after a warning.
   */
  IDataType createUlcDataType(UlcDataType dataType, Anything model, Locale formattingLocale)
  {
    assert dataType != null : "Unknown ulc datatype";
    try
    {
      switch (dataType)
      {
        case DATE:
          return createDateDataType(model, formattingLocale);
        case TIME:
          return createTimeDataType(model, formattingLocale);
        case DATETIME:
          return createDateTimeDataType(model, formattingLocale);
        case NUMBER:
          return createNumberDataType(model, formattingLocale);
        case PERCENT:
          return createPercentDataType(model, formattingLocale);
        case REGEXP:
          return createRegularExpressionDataType(model);
        default:
          LOGGER.warn("Unsupported data type {0}; no ULC IDataType instance created", dataType);
      }
      return null;
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not create UlcDataType {0} for {1} for locale {2}",
          ex, dataType, model, formattingLocale);
      return null;
    }
  }

  /**
   * Maps the named Date format to a ULCDateDataType2. A non-negative style from the format type is
   * passed straight through, SCRIPT falls back to the DEFAULT style, and any other type uses the
   * format's pattern. When the lookup gives null or a config that is not a DateFormatConfig,
   * DateFormat.SHORT is used.
   */
  @SuppressWarnings("deprecation")
  private ULCDateDataType2 createDateDataType(Anything model, Locale formattingLocale) throws
      UnsupportedOperationException, PersistencyException
  {
    FormatConfig formatConfig = getFormatingConfig(
        model, Date.class.getName(), Date.class, formattingLocale);
    if (formatConfig instanceof DateFormatConfig)
    {
      DateFormatConfig dateFormatConfig = (DateFormatConfig) formatConfig;
      DateAndTimeFormatType type = dateFormatConfig.getType();
      int style = type.getStyle();
      if (style >= 0)
      {
        return new ULCDateDataType2(getULCErrorManager(), style, formattingLocale);
      }
      else if (DateAndTimeFormatType.SCRIPT.equals(type))
      {
        // The warning is written to the rich dialog runtime log only inside a ULC request or a
        // rich dialog process. The new Exception only supplies a stack trace for this call site;
        // the SCRIPT fallback below applies either way.
        if (RichDialogMetaData.isRunningInUlcRequest() || RichDialogMetaData.isRunningInRichDialogProcess())
        {
          RichDialogMetaData.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.RICH_DIALOG).warn(
              "Could not apply SCRIPT validation on a Date DataType based widget.", new Exception());
        }
        return new ULCDateDataType2(getULCErrorManager(), DateAndTimeFormatType.DEFAULT.getStyle(), formattingLocale);
      }
      else
      {
        String pattern = formatConfig.getPattern();
        return new ULCDateDataType2(getULCErrorManager(), pattern, formattingLocale);
      }
    }
    return new ULCDateDataType2(getULCErrorManager(), DateFormat.SHORT, formattingLocale);
  }

  /**
   * Same three-way choice as createDateDataType, applied to DateTime formats. A missing or
   * mismatched config also falls back to DateFormat.SHORT.
   */
  @SuppressWarnings("deprecation")
  private ULCDateTimeDataType2 createDateTimeDataType(Anything model, Locale formattingLocale) throws
      UnsupportedOperationException, PersistencyException
  {
    FormatConfig formatConfig = getFormatingConfig(model, DateTime.class.getName(), DateTime.class, formattingLocale);
    if (formatConfig instanceof DateTimeFormatConfig)
    {
      DateTimeFormatConfig dateFormatConfig = (DateTimeFormatConfig) formatConfig;
      DateAndTimeFormatType type = dateFormatConfig.getType();
      int style = type.getStyle();
      if (style >= 0)
      {
        return new ULCDateTimeDataType2(getULCErrorManager(), style, formattingLocale);
      }
      else if (DateAndTimeFormatType.SCRIPT.equals(type))
      {
        if (RichDialogMetaData.isRunningInUlcRequest() || RichDialogMetaData.isRunningInRichDialogProcess())
        {
          RichDialogMetaData.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.RICH_DIALOG).warn(
              "Could not apply SCRIPT validation on a DateTime DataType based widget.", new Exception());
        }
        return new ULCDateTimeDataType2(getULCErrorManager(), DateAndTimeFormatType.DEFAULT.getStyle(), formattingLocale);
      }
      else
      {
        String pattern = formatConfig.getPattern();
        return new ULCDateTimeDataType2(getULCErrorManager(), pattern, formattingLocale);
      }
    }
    return new ULCDateTimeDataType2(getULCErrorManager(), DateFormat.SHORT, formattingLocale);
  }

  /**
   * Same three-way choice as createDateDataType, applied to Time formats, with DateFormat.SHORT
   * when no TimeFormatConfig is found.
   */
  @SuppressWarnings("deprecation")
  private ULCTimeDataType2 createTimeDataType(Anything model, Locale formattingLocale) throws
      UnsupportedOperationException, PersistencyException
  {
    FormatConfig formatConfig = getFormatingConfig(model, Time.class.getName(), Time.class, formattingLocale);
    if (formatConfig instanceof TimeFormatConfig)
    {
      TimeFormatConfig dateFormatConfig = (TimeFormatConfig) formatConfig;
      DateAndTimeFormatType type = dateFormatConfig.getType();
      int style = type.getStyle();
      if (style >= 0)
      {
        return new ULCTimeDataType2(getULCErrorManager(), style, formattingLocale);
      }
      else if (DateAndTimeFormatType.SCRIPT.equals(type))
      {
        if (RichDialogMetaData.isRunningInUlcRequest() || RichDialogMetaData.isRunningInRichDialogProcess())
        {
          RichDialogMetaData.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.RICH_DIALOG).warn(
              "Could not apply SCRIPT validation on a Time DataType based widget.", new Exception());
        }
        return new ULCTimeDataType2(getULCErrorManager(), DateAndTimeFormatType.DEFAULT.getStyle(), formattingLocale);
      }
      else
      {
        String pattern = formatConfig.getPattern();
        return new ULCTimeDataType2(getULCErrorManager(), pattern, formattingLocale);
      }
    }
    return new ULCTimeDataType2(getULCErrorManager(), DateFormat.SHORT, formattingLocale);
  }

  /**
   * The format lookup still runs, so a PersistencyException from it reaches the caller. In both
   * branches the percent type is built only from the error manager and the locale.
   */
  private ULCPercentDataType createPercentDataType(Anything model, Locale formattingLocale) throws PersistencyException
  {
    FormatConfig formatConfig = getFormatingConfig(model, Number.class.getName(), Number.class, formattingLocale);
    if (formatConfig instanceof NumberFormatConfig)
    {
      return new ULCPercentDataType2(getULCErrorManager(), formattingLocale);
    }
    else
    {
      return new ULCPercentDataType2(getULCErrorManager(), formattingLocale);
    }
  }

  /**
   * Missing keys default to ".*" for both expressions, which matches any text, and to -1 for the
   * maximum length.
   */
  private ULCRegularExpressionDataType createRegularExpressionDataType(Anything model)
  {
    String validateExpr = model.get(ValidationConstants.REX_VALIDATION_EXPR).asString(".*");
    String inputFilterExpr = model.get(ValidationConstants.REX_INPUT_FILTER_EXPR).asString(".*");
    int maxLength = model.get(ValidationConstants.STR_MAX_LENGTH).asInt(-1);
    return new ULCRegularExpressionDataType2(getULCErrorManager(), validateExpr, inputFilterExpr, maxLength);
  }

  /**
   * Builds a number type from the named Number format. DEFAULT and INTEGER keep the locale
   * defaults, PATTERN uses the trimmed pattern with the locale's decimal symbols, and other types
   * set grouping and digit counts explicitly. Without a NumberFormatConfig, a plain locale number
   * type is returned and no min or max is applied.
   */
  private ULCNumberDataType2 createNumberDataType(Anything model, Locale formattingLocale) throws PersistencyException
  {
    ULCNumberDataType2 numberDataType;
    FormatConfig formatConfig = getFormatingConfig(model, Number.class.getName(), Number.class, formattingLocale);
    if (formatConfig instanceof NumberFormatConfig)
    {
      NumberFormatConfig numberConfig = (NumberFormatConfig) formatConfig;
      NumberFormatType key = numberConfig.getType();
      switch (key)
      {
        case DEFAULT:
        case INTEGER:
          numberDataType = new ULCNumberDataType2(getULCErrorManager(), formattingLocale);
          numberDataType.setType(numberConfig.getType());
          break;

        case PATTERN:
          numberDataType = new ULCNumberDataType2(getULCErrorManager(), numberConfig.getPattern().trim(),
              new DecimalFormatSymbols(formattingLocale));
          numberDataType.setType(numberConfig.getType());
          break;

        default:
          numberDataType = new ULCNumberDataType2(getULCErrorManager(), formattingLocale);
          numberDataType.setType(numberConfig.getType());
          numberDataType.setDisplayAllLeadingZeros(false);
          numberDataType.setGroupingUsed(numberConfig.isGroupingUsed());
          // Only exactly zero fraction digits selects Integer; a negative count, like any positive
          // one, selects Double.
          numberDataType.setClassType(numberConfig.getFractionDigits() == 0 ? Integer.class : Double.class);

          int fractionDigits = numberConfig.getFractionDigits();
          // Example: 2 fixes both the minimum and maximum fraction digits at 2, while -1 takes the
          // else branch and allows 0 up to 127 digits.
          if (fractionDigits >= 0)
          {
            numberDataType.setMinFractionDigits(fractionDigits);
            numberDataType.setMaxFractionDigits(fractionDigits);
          }
          else
          {
            numberDataType.setMinFractionDigits(0);
            numberDataType.setMaxFractionDigits(127);
          }
          // A negative minimum integer digit count is clamped to 0; the maximum is always 127.
          numberDataType.setMinIntegerDigits(Math.max(numberConfig.getMinimumIntegerDigits(), 0));
          numberDataType.setMaxIntegerDigits(127);
          break;
      }

      // Absent bounds default to -Double.MAX_VALUE and Double.MAX_VALUE, so a missing key leaves
      // the whole finite double range open on that side.
      double min = model.get(ValidationConstants.NUM_MIN).asDouble(-Double.MAX_VALUE);
      numberDataType.setMin(min);
      double max = model.get(ValidationConstants.NUM_MAX).asDouble(Double.MAX_VALUE);
      numberDataType.setMax(max);
      return numberDataType;
    }
    else
    {
      numberDataType = new ULCNumberDataType2(getULCErrorManager(), formattingLocale);
    }
    return numberDataType;
  }

  /**
   * Looks up the configuration named by the model's FORMAT key under the given class name, using
   * an empty name when the key is absent. It converts that configuration with the factory
   * registered for formatClass. Returns null when no configuration or no factory is found, which
   * the builders treat as a cue to use their defaults.
   */
  private FormatConfig getFormatingConfig(Anything model, String configurationClassName,
      Class<?> formatClass, Locale formattingLocale) throws PersistencyException
  {
    String formatConfigName = model.get(ValidationConstants.FORMAT).asString("");
    IConfiguration configuration = fProjectConfigurationManager.findConfiguration(configurationClassName,
        formatConfigName);
    if (configuration != null)
    {
      IFormatConfigFactory<?> formatConfigFactory = FormatConfigFactoryManager.getFormatConfigFactory(formatClass);
      if (formatConfigFactory != null)
      {
        return formatConfigFactory.getFormatConfig(configuration.getAsAnything(formattingLocale));
      }
    }
    return null;
  }

  /**
   * While a dialog is being constructed or shown in the visual editor, the constructor context's
   * validator manager is used; otherwise the current panel's validator manager is used. Throws
   * IllegalStateException when neither is available, which createUlcDataType catches and turns
   * into a null data type.
   */
  private ULCAbstractErrorManager getULCErrorManager()
  {
    if (RichDialogConstructorContext.isConstructing() || RichDialogUtil.isRunningInVisualEditor())
    {
      IValidatorManager validatorManager = RichDialogConstructorContext.getValidatorManager();
      return validatorManager.getULCErrorManager();
    }
    else
    {
      IRichDialogPanel panel = RichDialogMetaData.getRichDialogPanel();
      if (panel != null)
      {
        IValidatorManager validatorManager = panel.getPanelAPI().getValidatorManager();
        if (validatorManager != null)
        {
          return validatorManager.getULCErrorManager();
        }
      }
    }
    throw new IllegalStateException("No ULC error manager is available.");
  }
}
