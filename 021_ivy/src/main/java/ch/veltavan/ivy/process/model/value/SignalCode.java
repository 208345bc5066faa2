/*
 * Event code for signals, whose parts may be macros of the form <%= ... %> as well as identifiers
 * and wildcards. One regular-expression format check is built once and shared by the static and
 * instance validation methods. replaceMacrosWithWildcard turns a code containing macros into a
 * plain wildcard code.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.checking.CommonFormats;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@PublicAPI
public class SignalCode extends EventCode<SignalCode>
{

  /**
   * Tempered token: one or more characters, none of which starts a "%>", so a macro ends at its
   * first closing "%>".
   */
  private static final String EVERYTHING_BUT_NOT_MACRO_END = "(?:(?!" + Pattern.quote("%>") + ").)+";
  private static final String MACRO_PATTERN = Pattern.quote("<%=") + EVERYTHING_BUT_NOT_MACRO_END + Pattern.quote("%>");

  private static final String JAVA_IDENTIFIER_OR_WILDCARD_OR_MACRO_PATTERN = "(" + CommonFormats.JAVA_IDENTIFIER.getPattern() + "|\\" + WILDCARD_CHARACTER + "|"
          + MACRO_PATTERN + ")";
  private static final String CHILD_EVENT_CODE_OR_WILDCARD_OR_MACRO_PATTERN = "([\\p{Alnum}_]+|\\"
          + WILDCARD_CHARACTER + "|" + MACRO_PATTERN + ")";
  /**
   * The leading "$|" alternative admits the empty code. Otherwise the first part is a
   * JAVA_IDENTIFIER, a wildcard or a macro, and each later part, after a colon, is a run of
   * letters, digits and underscores, a wildcard or a macro.
   */
  private static final FormatChecker SIGNAL_CODE_FORMAT = new FormatChecker(
          "Signal code format",
          "$|(" + JAVA_IDENTIFIER_OR_WILDCARD_OR_MACRO_PATTERN + "(\\" + SEPARATOR + CHILD_EVENT_CODE_OR_WILDCARD_OR_MACRO_PATTERN +
                  ")*)");

  public static final SignalCode EMPTY = new SignalCode("");

  public static boolean isValid(String signalCode)
  {
    return SIGNAL_CODE_FORMAT.test(signalCode);
  }

  @PublicAPI
  public static String getValidationMessage(String signalCode)
  {
    return SIGNAL_CODE_FORMAT.getValidationMessage(signalCode).toString();
  }

  @PublicAPI
  public static SignalCode of(String signalCode)
  {
    return new SignalCode(signalCode);
  }

  @PublicAPI(IvyScriptVisibility.EXPERT)
  public SignalCode(String value)
  {
    super(value);
  }

  @Override
  protected SignalCode create(String eventCode)
  {
    return new SignalCode(eventCode);
  }

  @Override
  protected SignalCode empty()
  {
    return EMPTY;
  }

  public boolean hasMacro()
  {
    for (String part : getRawParts())
    {
      if (isMacro(part))
      {
        return true;
      }
    }
    return false;
  }

  private static boolean isMacro(String pattern)
  {
    // A part counts as a macro as soon as it contains the opening "<%=" anywhere.
    return StringUtils.contains(pattern, "<%=");
  }

  public SignalCode replaceMacrosWithWildcard()
  {
    SignalCode code = new SignalCode("");
    // Each macro part becomes a wildcard, and normalize then removes trailing wildcards. So
    // "a:<%=x%>:b" gives "a:*:b", and "a:<%=x%>" gives "a".
    for (String part : getRawParts())
    {
      if (!isMacro(part))
      {
        code = code.append(part);
      }
      else
      {
        code = code.append(WILDCARD_STRING);
      }
    }
    return code.normalize();
  }

  @Override
  protected FormatChecker getFormatChecker()
  {
    return SIGNAL_CODE_FORMAT;
  }

}
