/*
 * Exposes a dialog runtime's offline and preview flags and instance id.
 */
package ch.veltavan.ivy.dialog.execution;

public interface IDialogRuntime
{
  public boolean isOffline();
  
  public boolean isPreview();
  
  public String getInstanceId();
}
