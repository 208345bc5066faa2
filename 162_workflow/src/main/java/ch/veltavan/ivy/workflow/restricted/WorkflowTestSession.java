/*
 * Marks sessions as test sessions through a Boolean session attribute. While withTaskAutoStart
 * runs an action, marking is skipped. The flag is one static value shared across all callers.
 */
package ch.veltavan.ivy.workflow.restricted;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.util.callable.Executable;

public class WorkflowTestSession
{
  private static boolean enableTaskAutoStart = false;
  private static final String TEST_SESSION_ATTRIBUTE = "isTestSession";

  private WorkflowTestSession()
  {}

  public static void setTestSession(ISession session)
  {
    // While auto start is on, no attribute is set, and the session keeps whatever value it had.
    if (enableTaskAutoStart)
    {
      return;
    }
    session.setAttribute(TEST_SESSION_ATTRIBUTE, Boolean.TRUE);
  }

  public static boolean isTestSession(ISession session)
  {
    Object isTestSession = session.getAttribute(TEST_SESSION_ATTRIBUTE);
    // A missing attribute or a non-Boolean value counts as false.
    if (isTestSession instanceof Boolean)
    {
      return (Boolean)isTestSession;
    }
    return false;
  }

  public static void withTaskAutoStart(Executable r) throws Exception
  {
    enableTaskAutoStart = true;
    try
    {
      r.execute();
    }
    finally
    {
      // Reset in finally so a throwing action does not leave auto start enabled.
      enableTaskAutoStart = false;
    }
  }
}
