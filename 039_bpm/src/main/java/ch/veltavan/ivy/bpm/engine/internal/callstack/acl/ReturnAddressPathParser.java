/*
 * Parses one return address string with a regular expression and serves its parts through getters
 * that read the stored matcher. parse must run first, and each getter reflects the string parsed
 * most recently. Group 1 holds the caller part with its optional pmv prefix, group 2 the jump
 * target, group 4 the call event id; the isExt group is matched but never read.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class ReturnAddressPathParser
{
  private static final Pattern SERIALIZED_FRAME_PARSER =
          Pattern.compile("([^/]+)(?:/jump=([^/]+))?(?:/isExt=([^/]+))?(?:/uuid=([^/]+))?");

  private static final String PMV_PREFIX_SEPARATOR = ":";

  /**
   * Null until parse is called, so a getter called earlier throws NullPointerException.
   */
  private Matcher matcher;

  public void parse(String returnAddressPath)
  {
    matcher = SERIALIZED_FRAME_PARSER.matcher(returnAddressPath);
    // matches() requires the whole string to fit the pattern, so a caller part containing a slash
    // or an unknown segment is rejected.
    if (!matcher.matches())
    {
      throw new IllegalArgumentException("Could not parse " + returnAddressPath + ". Wrong format.");
    }
  }

  Long getCallerPmvId()
  {
    String returnPath = matcher.group(1);
    // For 12:X this returns 12; for X without a colon it returns null. A prefix that is not a
    // number throws NumberFormatException.
    if (Strings.CS.contains(returnPath, PMV_PREFIX_SEPARATOR))
    {
      String pmvId = StringUtils.substringBefore(returnPath, PMV_PREFIX_SEPARATOR);
      return Long.parseLong(pmvId);
    }
    else
    {
      return null;
    }
  }

  public ch.veltavan.ivy.process.model.value.PID getCallerId()
  {
    String returnPath = matcher.group(1);
    if (Strings.CS.contains(returnPath, PMV_PREFIX_SEPARATOR))
    {
      returnPath = StringUtils.substringAfter(returnPath, PMV_PREFIX_SEPARATOR);
    }
    // A trailing -backBuffer on the caller id is dropped before the PID is built.
    returnPath = Strings.CS.removeEnd(returnPath, "-backBuffer");
    return PID.of(returnPath);
  }

  /**
   * Can be <code>null</code> if the return address path has no jump part.
   */
  ch.veltavan.ivy.process.model.value.PID getCalleeStartId()
  {
    String calleeStartPid = matcher.group(2);
    if (calleeStartPid == null)
    {
      return null;
    }
    return PID.of(calleeStartPid);
  }

  String getCallEventId()
  {
    // Null when the string has no uuid part.
    return matcher.group(4);
  }
}
