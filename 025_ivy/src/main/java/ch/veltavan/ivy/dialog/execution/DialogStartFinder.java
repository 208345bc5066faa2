/*
 * Finds the start elements of a dialog process, either by event name or by a method signature
 * string. The search covers the process this finder was built with, through its search builder.
 * eventStart and methodStart wrap the found element's request path in a ProcessStartPath, while
 * initStart returns the HtmlDialogStart element itself. Each lookup throws IvyRuntimeException
 * when nothing matches.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.process.call.ProcessStartPath;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.util.IvyRuntimeException;

final class DialogStartFinder
{
  /**
   * Process whose elements every lookup searches; it is fixed at construction.
   */
  private final ch.veltavan.ivy.process.model.Process process;

  DialogStartFinder(ch.veltavan.ivy.process.model.Process process)
  {
    this.process = process;
  }

  public ProcessStartPath eventStart(String eventName)
  {
    // The name match is exact and case-sensitive through String.equals.
    DialogEventStart event = process.search().type(DialogEventStart.class).and(given -> given.getName().equals(eventName)).findOneDeep();
    if (event == null)
    {
      throw new IvyRuntimeException("Could not find method start process element '"+eventName+"'");
    }
    return new ProcessStartPath(event.getRequestPath().toString());
  }

  public ProcessStartPath methodStart(String methodSignature)
  {
    // The signature is parsed once, before the search, so every candidate is compared against the
    // same CallSignature.
    final CallSignature signature = parseCallSignature(methodSignature);
    HtmlDialogMethodStart start = process.search().type(HtmlDialogMethodStart.class).and(given -> compareSignatures(given, signature)).findOneDeep();
    if (start == null)
    {
      throw new IvyRuntimeException("Could not find method start process element '"+methodSignature+"'");
    }
    return new ProcessStartPath(start.getRequestPath().toString());
  }

  public DialogStart initStart(String methodSignature)
  {
    final CallSignature signature = parseCallSignature(methodSignature);
    // This search is like methodStart's but looks for HtmlDialogStart elements.
    HtmlDialogStart start = process.search().type(HtmlDialogStart.class).and(given -> compareSignatures(given, signature)).findOneDeep();
    if (start == null)
    {
      throw new IvyRuntimeException("Could not find method start process element '"+methodSignature+"'");
    }
    return start;
  }

  private static CallSignature parseCallSignature(String methodSignature)
  {
    return MethodSignatureBuilder.parse(methodSignature).toCallSignature();
  }

  private static boolean compareSignatures(DialogStart start, final CallSignature signature)
  {
    // The return type is ignored, so a signature string that differs from the element's only in
    // its return type still matches.
    return start.getSignature().equalsIgnoreReturn(signature);
  }
}
