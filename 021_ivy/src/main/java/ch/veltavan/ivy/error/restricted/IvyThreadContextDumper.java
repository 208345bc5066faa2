/*
 * Prints each registered Ivy thread local by name, with its value formatted into a fresh builder.
 * When none are registered, a single notice is written instead.
 */
package ch.veltavan.ivy.error.restricted;

import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.PrintWriter;

public class IvyThreadContextDumper extends AbstractDumper
{
  public IvyThreadContextDumper()
  {
    super("Ivy Thread Context");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    if (IvyThreadContext.getIvyThreadLocals().isEmpty())
    {
      pw.println("No thread locals available!");
      return;
    }    
    for (IIvyThreadLocal<?> tl : IvyThreadContext.getIvyThreadLocals())
    {
      StringBuilder sb = new StringBuilder(256);
      tl.formatValue(sb, true);
      dumpValue(pw, tl.getName(), sb.toString());
    }
  }

}
