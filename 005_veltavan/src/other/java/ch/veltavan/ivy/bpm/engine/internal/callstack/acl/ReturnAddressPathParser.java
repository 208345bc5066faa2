/*
 * Splits a return address path into caller, callee start and call event id using one regular
 * expression. parse must run first, because every getter reads the matcher it stores, and each
 * parse replaces the previous result.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Parses a return address path of the Workflow engine and provides access to the pieces it consists of.
 */
public class ReturnAddressPathParser
{
  // groups: 1=caller, 2=callee start, 3=isExt flag, 4=call event id
  private static final Pattern SERIALIZED_FRAME_PARSER =
          Pattern.compile("([^/]+)(?:/jump=([^/]+))?(?:/isExt=([^/]+))?(?:/uuid=([^/]+))?");
  private static final String PROJECT_PREFIX_SEPARATOR = ":";

  private Matcher matcher;

  public void parse(String returnAddressPath)
  {
    matcher = SERIALIZED_FRAME_PARSER.matcher(returnAddressPath);
    // matches() needs the whole string to fit, with the optional parts only in the order jump,
    // isExt, uuid, so "a/isExt=true/jump=x" is rejected.
    if (!matcher.matches())
    {
      throw new IllegalArgumentException("Could not parse " + returnAddressPath + ". Wrong format.");
    }
  }

  Long getCallerProjectId()
  {
    String returnPath = matcher.group(1);
    // Without a colon there is no project prefix, and null is returned. A non-numeric prefix
    // throws NumberFormatException.
    if (Strings.CS.contains(returnPath, PROJECT_PREFIX_SEPARATOR))
    {
      String projectId = StringUtils.substringBefore(returnPath, PROJECT_PREFIX_SEPARATOR);
      return Long.parseLong(projectId);
    }
    return null;
  }

  public PID getCallerId()
  {
    String returnPath = matcher.group(1);
    if (Strings.CS.contains(returnPath, PROJECT_PREFIX_SEPARATOR))
    {
      returnPath = StringUtils.substringAfter(returnPath, PROJECT_PREFIX_SEPARATOR);
    }
    // For "5:17A-f2-backBuffer" this yields the PID of "17A-f2".
    returnPath = Strings.CS.removeEnd(returnPath, "-backBuffer");
    return PID.of(returnPath);
  }

  PID getCalleeStartId()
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
    return matcher.group(4);
  }
}
