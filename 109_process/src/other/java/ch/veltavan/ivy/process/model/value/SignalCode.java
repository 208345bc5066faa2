/*
 * Signal codes have the same colon-separated shape as error codes, but any part may also be a
 * macro: '<%=' followed by text up to '%>'. Macro parts can be swapped for wildcards to turn a
 * code into a pattern, after which trailing wildcards are dropped.
 */
package ch.veltavan.ivy.process.model.value;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.checking.CommonFormats;

import java.util.regex.Pattern;

import org.apache.commons.lang3.Strings;

@PublicAPI
public class SignalCode extends EventCode<SignalCode>
{
  /**
   * Matches one or more characters, each checked not to begin '%>', so a macro body stops before
   * its first closing marker.
   */
  private static final String EVERYTHING_BUT_NOT_MACRO_END = "(?:(?!" + Pattern.quote("%>") + ").)+";
  private static final String MACRO_PATTERN = Pattern.quote("<%=") + EVERYTHING_BUT_NOT_MACRO_END + Pattern.quote("%>");
  private static final String JAVA_IDENTIFIER_OR_WILDCARD_OR_MACRO_PATTERN = "(" + CommonFormats.JAVA_IDENTIFIER.getPattern() + "|\\*|" + MACRO_PATTERN + ")";
  private static final String CHILD_EVENT_CODE_OR_WILDCARD_OR_MACRO_PATTERN = "([\\p{Alnum}_]+|\\*|" + MACRO_PATTERN + ")";

  private static final FormatChecker SIGNAL_CODE_FORMAT = new FormatChecker("Signal code format",
          "$|(" + JAVA_IDENTIFIER_OR_WILDCARD_OR_MACRO_PATTERN + "(" + "\\" + SEPARATOR + CHILD_EVENT_CODE_OR_WILDCARD_OR_MACRO_PATTERN + ")*)");

  public static final SignalCode EMPTY = of("");

  public static boolean isValid(String signalCode)
  {
    // Tests the string directly, without creating a SignalCode.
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

  @Deprecated(forRemoval = true, since = "12.0.12")
  public SignalCode(String value)
  {
    super(value);
  }

  @Override
  protected SignalCode create(String signalCode)
  {
    return of(signalCode);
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
    // Any part containing '<%=' counts, not only one that starts with it.
    return Strings.CS.contains(pattern, "<%=");
  }

  public SignalCode replaceMacrosWithWildcard()
  {
    // Rebuilds the code from empty, appending '*' for each macro part, then normalizes:
    // "order:<%=in.id%>" becomes "order:*" and finally "order".
    SignalCode code = SignalCode.of("");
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
