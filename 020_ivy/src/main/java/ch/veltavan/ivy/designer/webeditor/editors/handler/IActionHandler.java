/*
 * Common contract for editor event handlers, which act on a single handle() call.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

public interface IActionHandler {

  void handle();

}
