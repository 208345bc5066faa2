/*
 * Finds start elements in one process model, either a dialog event start by its name or an HTML
 * dialog start or method start by its method signature. Each signature string is parsed into a
 * CallSignature and compared with the start's own signature, ignoring the return type. The event
 * and method lookups return the element's request path as a ProcessStartPath, while the init
 * lookup returns the start element itself. Each lookup throws IvyRuntimeException when no element
 * matches.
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

public final class DialogStartFinder
{
  private final ch.veltavan.ivy.process.model.Process process;
  
  public DialogStartFinder(ch.veltavan.ivy.process.model.Process process)
  {
    this.process = process;
  }
  
  /**
   * Matches the event start whose name equals eventName exactly, using findOneDeep.
   */
  public ProcessStartPath eventStart(String eventName)
  {
    var event = process.search()
      .type(DialogEventStart.class)
      .and(start -> start.getName().equals(eventName))
      .findOneDeep();
    if (event == null)
    {
      throw new IvyRuntimeException("Could not find method start process element '"+ eventName  +"'");
    }
    return new ProcessStartPath(event.getRequestPath().toString());
  }
  
  /**
   * Only HtmlDialogMethodStart elements are considered, so an init start with the same signature
   * does not match.
   */
  public ProcessStartPath methodStart(String methodSignature)
  {
    CallSignature signature = parseCallSignature(methodSignature);
    var start = process.search()
      .type(HtmlDialogMethodStart.class)
      .and(methodStart -> compareSignatures(methodStart, signature))
      .findOneDeep();
    if (start == null)
    {
      throw new IvyRuntimeException("Could not find method start process element '"+ methodSignature  +"'");
    }
    return new ProcessStartPath(start.getRequestPath().toString());
  }

  /**
   * Returns the matching HtmlDialogStart itself instead of its request path. The error message
   * says "method start" here as well.
   */
  public DialogStart initStart(String methodSignature)
  {
    CallSignature signature = parseCallSignature(methodSignature);
    HtmlDialogStart start = process.search()
      .type(HtmlDialogStart.class)
      .and(dialogStart -> compareSignatures(dialogStart, signature))
      .findOneDeep();
    if (start == null)
    {
      throw new IvyRuntimeException("Could not find method start process element '"+ methodSignature  +"'");
    }
    return start;
  }

  private static CallSignature parseCallSignature(String methodSignature)
  {
    return MethodSignatureBuilder.parse(methodSignature).toCallSignature();
  }

  /**
   * Parameters must match while the return type is ignored, so two signatures that differ only in
   * return type are treated as equal.
   */
  private static boolean compareSignatures(DialogStart start, CallSignature signature)
  {
    return start.getSignature().equalsIgnoreReturn(signature);
  }
}
