/*
 * Writes an error report for one Throwable: its ivy error id when it has one, the combined
 * messages from ExceptionUtil, and the stack trace with every cause chained below it as "Caused
 * by:". The throwable is fixed at construction.
 */
package ch.veltavan.ivy.error.restricted;

import ch.veltavan.util.ExceptionUtil;
import ch.veltavan.util.IIvyException;

import java.io.PrintWriter;

public class ThrowableDumper extends AbstractDumper
{
  /**
   * May be null; dumpStackTrace then prints nothing, and the message line depends on how
   * ExceptionUtil treats null.
   */
  private final Throwable throwable;

  public ThrowableDumper(Throwable throwable)
  {
    super("Error");
    this.throwable = throwable;
  }

  @Override
  public void dump(PrintWriter pw)
  {
    // Only IIvyException instances carry an id, so other throwables start directly with the
    // message section.
    if (throwable instanceof IIvyException)
    {
      dumpValue(pw, "Error Id", ((IIvyException)throwable).getId());
    }
    
    dumpTitle(pw, "Error Message");
    pw.println(ExceptionUtil.getAllMessages(throwable));

    dumpTitle(pw, "Stack Trace");
    dumpStackTrace(pw, throwable, false);    
  }

  /**
   * Recurses down getCause until it reaches null, printing every frame of each throwable. causeBy
   * is false only for the outermost throwable, so only that one lacks the "Caused by: " prefix.
   */
  private static void dumpStackTrace(PrintWriter pw, Throwable throwable, boolean causeBy)
  {
    if (throwable == null)
    {
      return;
    }
    if (causeBy)
    {
      pw.print("Caused by: ");
    }
    pw.println(throwable);
    for (StackTraceElement stackTraceElement : throwable.getStackTrace())
    {
      pw.print("  at ");
      pw.println(stackTraceElement);
    }
    dumpStackTrace(pw, throwable.getCause(), true);
  }
}
