/*
 * Receives progress reports, each an amount and a description, from the launcher and its helpers.
 */
package ch.veltavan.ivy.server.richdialog.application.launcher;

public interface IProgressLauncherUi 
{
////////////////////////
// public operations
////////////////////////

    public abstract void setProgress(int amountProgressed, String description);
}
