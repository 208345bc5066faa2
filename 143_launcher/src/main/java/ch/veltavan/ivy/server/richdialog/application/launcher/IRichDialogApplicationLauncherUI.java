/*
 * A launcher front end: opened before startup, asked whether to start the client, then closed, or
 * shown the error that stopped startup.
 */
package ch.veltavan.ivy.server.richdialog.application.launcher;

public interface IRichDialogApplicationLauncherUI extends IProgressLauncherUi
{
////////////////////////
// public operations
////////////////////////

    public abstract void open();
    
    public abstract void close();
        
    public abstract boolean shouldStartApplicationAutomatically(int httpPort, String processStartUri);
    
    public abstract void showError(Throwable th);
}
