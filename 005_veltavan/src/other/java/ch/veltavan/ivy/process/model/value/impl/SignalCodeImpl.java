/*
 * Implements signal codes as a record over the raw string. It reuses the shared event code
 * defaults, but its format also allows a part to be a macro of the form <%= ... %>. hasMacro and
 * replaceMacrosWithWildcard walk the parts from getRawParts, which returns nothing for an invalid
 * code. Such a code therefore reports no macro and turns into the empty code.
 */
package ch.veltavan.ivy.process.model.value.impl;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.process.model.value.SignalCode;

import java.util.regex.Pattern;

import org.apache.commons.lang3.Strings;

public record SignalCodeImpl(String raw) implements SignalCode, EventCodeImpl<SignalCode>
{

  /**
   * Matches one or more characters, checking at each position that "%>" does not start there, so a
   * macro ends at its first "%>".
   */
  private static final String EVERYTHING_BUT_NOT_MACRO_END = "(?:(?!"+Pattern.quote("%>")+").)+";
  private static final String MACRO_PATTERN = Pattern.quote("<%=")+EVERYTHING_BUT_NOT_MACRO_END+Pattern.quote("%>");
  private static final String JAVA_IDENTIFIER_OR_WILDCARD_OR_MACRO_PATTERN = "("+CommonFormats.JAVA_IDENTIFIER.getPattern()+"|\\"+EventCode.WILDCARD_STRING+"|"+MACRO_PATTERN+")";
  private static final String CHILD_EVENT_CODE_OR_WILDCARD_OR_MACRO_PATTERN = "([\\p{Alnum}_]+|\\"+EventCode.WILDCARD_STRING+"|"+MACRO_PATTERN+")";

  /**
   * Has the same structure as the error code format, with a macro allowed as an alternative in
   * every part.
   */
  private static final FormatChecker SIGNAL_CODE_FORMAT = new FormatChecker("Signal code format", "$|(" +JAVA_IDENTIFIER_OR_WILDCARD_OR_MACRO_PATTERN + "(\\"+EventCode.SEPARATOR + CHILD_EVENT_CODE_OR_WILDCARD_OR_MACRO_PATTERN + ")*)");

  /**
   * Tests the string directly, giving the same answer as the instance check on a code built from
   * it.
   */
  public static boolean isValid(String signalCode)
  {
    return SIGNAL_CODE_FORMAT.test(signalCode);
  }

  public static String getValidationMessage(String signalCode)
  {
    return SIGNAL_CODE_FORMAT.getValidationMessage(signalCode).toString();
  }

  @Override
  public SignalCodeImpl create(String eventCode)
  {
    return new SignalCodeImpl(eventCode);
  }

  @Override
  public SignalCode empty()
  {
    return EMPTY;
  }

  @Override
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

  /**
   * Checks only for the opening marker anywhere in the part.
   */
  private static boolean isMacro(String pattern)
  {
    return Strings.CS.contains(pattern, "<%=");
  }

  /**
   * Replaces each part containing a macro with the wildcard '*' and normalizes the result. E.g. <br/>
   * <code>foo:&lt;%= bar %&gt;:baz</code> will be <code>foo:*:baz</code> and <br/>
   * <code>foo:&lt;%= bar %&gt;</code> will be <code>foo</code>
   *
   * @return a code representation suitable to use as subscription pattern.
   */
  public SignalCode replaceMacrosWithWildcard()
  {
    // Starts from the empty code, so the first append returns that part as it is. Each later
    // append joins with ':' and revalidates the whole result.
    SignalCode code = new SignalCodeImpl("");
    for (String part :this.getRawParts())
    {
      if (! isMacro(part))
      {
        code = code.append(part);
      }
      else
      {
        code = code.append(SignalCode.WILDCARD_STRING);
      }
    }
    // Normalizing strips wildcards only from the end. So "foo:<%= bar %>:baz" becomes "foo:*:baz",
    // while "foo:<%= bar %>" becomes "foo:*" and then "foo".
    return code.normalize();
  }

  @Override
  public FormatChecker getFormatChecker()
  {
    return SIGNAL_CODE_FORMAT;
  }

  @Override
  public String toString()
  {
    return raw;
  }
}
