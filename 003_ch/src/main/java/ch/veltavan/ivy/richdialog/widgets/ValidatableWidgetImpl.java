/*
 * Keeps the validation setting of one validatable widget element. setValidation looks up a named
 * configuration in the current project's widget validation manager and hands it to
 * setValidationInternal. setValidationInternal pushes the configuration's data type to the wrapped
 * element and stores its name and message, or clears all three for null. The deprecated methods
 * write and read a small properties-style text holding the name and the element's mandatory flag.
 * getValidationErrorMessage returns the stored message after macro expansion.
 */
package ch.veltavan.ivy.richdialog.widgets;

import ch.veltavan.ivy.macroexpandbridge.IMacroExpandBridge;
import ch.veltavan.ivy.macroexpandbridge.MacroExpandBridgeManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.validation.IProjectWidgetValidationManager;
import ch.veltavan.ivy.richdialog.widgets.validation.IValidationConfiguration;
import ch.veltavan.ivy.richdialog.widgets.validation.WidgetValidationManagerFactory;
import ch.veltavan.ivy.ulc.server.validation.IValidatableElement;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.datatype.IDataType;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatableWidgetImpl
{

  private static final Logger LOGGER = Logger.getPackageLogger(ValidatableWidgetImpl.class);

  /**
   * Counter behind getNextVisualFeedbackUid; it is only incremented inside that synchronized
   * static method, and it starts at zero.
   */
  private static volatile long sVisualFeedbackUid = 0L;
  private static final String VISUALFEEDBACK_KEY_FOR = "VISUALFEEDBACK_KEY_FOR_";

  /**
   * MULTILINE lets $ end the name at the end of its line, and DOTALL lets .* cross newlines; for
   * "validationConfigName=Email\nmandatory=true\n", group 1 is "Email" and group 2 is "true".
   */
  private static final Pattern VALIDATIONCONFIGPROPS_PARSEFORMAT = Pattern
          .compile(".*?validationConfigName=(.+?)$.*?mandatory=(false|true).*",
                  Pattern.MULTILINE | Pattern.DOTALL);
  /**
   * {0} takes the validation name and {1} takes "true" or "false", the same keys the parse pattern
   * reads back.
   */
  private static final String VALIDATIONCONFIGPROPS_GENFORMAT = "#DEPRECATED\nversion=1.0\nvalidationConfigName={0}\nmandatory={1}\n";

  private String fValidationName;
  private IValidatableElement fValidateableWidget;
  private String fValidationMessage;

  public ValidatableWidgetImpl(IValidatableElement validatableWidget)
  {
    fValidateableWidget = validatableWidget;
  }

  public void setValidation(String validationName)
  {
    // Inside the visual editor nothing changes, not even for a null or empty name.
    if (!RichDialogUtil.isRunningInVisualEditor())
    {
      // A null or empty name clears the validation instead of looking one up.
      if ((validationName != null) && (validationName.length() > 0))
      {
        try
        {
          IIvyProject project = RichDialogMetaData.getProject();
          IProjectWidgetValidationManager manager = WidgetValidationManagerFactory.getProjectWidgetValidationManager(project);
          if (manager != null)
          {
            IValidationConfiguration config = manager.getValidationConfiguration(validationName);
            if (config != null)
            {
              setValidationInternal(config);
            }
            else
            {
              LOGGER.warn("Widget validation configuration with name <{0}> not found; validation not set",
                  validationName);
            }
          }
          else
          {
            LOGGER.warn("Widget validation manager for project <{0}> is null; validation not set",
                project.getName());
          }
        }
        catch (PersistencyException ex)
        {
          LOGGER.error("Could not access validation config <{0}>, validation not set.", ex, validationName);
        }
      }
      else
      {
        setValidationInternal(null);
      }
    }
  }

  /**
   * Public entry that skips the lookup; the data type, name and message are always set or cleared
   * together.
   */
  public void setValidationInternal(IValidationConfiguration validationConfig)
  {
    if (validationConfig != null)
    {
      IDataType dataType = validationConfig.getUlcDataType();
      fValidateableWidget.setDataType(dataType);
      fValidationName = validationConfig.getName();
      fValidationMessage = validationConfig.getMessage();
    }
    else
    {
      fValidateableWidget.setDataType(null);
      fValidationName = null;
      fValidationMessage = null;
    }
  }

  @Deprecated
  public String getValidationConfiguration()
  {
    // Stays null while no validation is set, so no text is produced.
    String ret = null;
    if (fValidationName != null)
    {
      ret = MessageFormat.format(VALIDATIONCONFIGPROPS_GENFORMAT, fValidationName, fValidateableWidget
              .isMandatory() ? "true" : "false");
    }
    return ret;
  }

  public String getValidation()
  {
    return fValidationName;
  }

  @Deprecated
  public void setValidationConfiguration(String validationConfig)
  {
    String validation = null;
    boolean mandatory = false;
    if (validationConfig != null)
    {
      Matcher matcher = VALIDATIONCONFIGPROPS_PARSEFORMAT.matcher(validationConfig);
      // matches() needs the whole text to fit; a failed match or null input leaves the name null
      // and mandatory false, which clears both on the element.
      if (matcher.matches())
      {
        validation = matcher.group(1);
        mandatory = "true".equalsIgnoreCase(matcher.group(2));
      }
    }
    // Writes to the wrapped element, not to this object's fields.
    fValidateableWidget.setValidation(validation);
    fValidateableWidget.setMandatory(mandatory);
  }

  @Deprecated
  public static synchronized String getNextVisualFeedbackUid()
  {
    // The first call returns "VISUALFEEDBACK_KEY_FOR_0" and the next "VISUALFEEDBACK_KEY_FOR_1".
    return new StringBuilder(VISUALFEEDBACK_KEY_FOR).append(sVisualFeedbackUid++).toString();
  }

  public String getValidationErrorMessage()
  {
    IMacroExpandBridge me = MacroExpandBridgeManager.getMacroExpandBridgeManager().getMacroExpandBridge();
    // Expansion runs on every call, so the result reflects the macro state at call time.
    return me.macroExpand(fValidationMessage);
  }
}
