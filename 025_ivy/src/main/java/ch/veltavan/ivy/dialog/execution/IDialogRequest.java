/*
 * Gives access to the DialogRuntime that serves a dialog request.
 */
package ch.veltavan.ivy.dialog.execution;

public interface IDialogRequest
{
  public DialogRuntime getDialogRuntime();
}
