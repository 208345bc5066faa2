/*
 * Maps the server's startup progress onto a band of the UI scale that begins at start and is
 * maxAmount wide. serverStarting records the total and resets the count, each serverProgress adds
 * its amount and reports start plus the scaled share, and serverStarted reports the band's end.
 * Stop notifications are ignored.
 */
package ch.veltavan.ivy.server.richdialog.application.launcher;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.server.IServerListener;

/**
 * A server listener that forwards server notifications to the UI.
 */
public class ServerListener implements IServerListener
{
///////////////////////
// member variables
///////////////////////

	private int totalAmount;
	
	private int amount;
    
    private int start;

    private int maxAmount;
    
    private IProgressLauncherUi ui;
    
///////////////////////
// constructor
///////////////////////

    public ServerListener(IProgressLauncherUi _ui, int _start, int _maxAmount)
    {
        assert _ui != null : "Parameter _ui must not be null";
        ui = _ui;
        start = _start;
        maxAmount = _maxAmount;
    }
    
///////////////////////
// implement IServerListener
///////////////////////
    
    public void serverProgress(int amountProgressed, String description)
    {
        amount += amountProgressed;
        // Nothing is reported until serverStarting has given a positive total, which also keeps
        // the division away from zero. Example: start 150, maxAmount 200, total 10 and 4 done give
        // 150 + 4*200/10 = 230.
        if (totalAmount > 0)
        {
            ui.setProgress(start + (amount * maxAmount / totalAmount), description); 
        }
    }
    
    public void serverStarted()
    {
        ui.setProgress(start + maxAmount, Advisor.getAdvisor().getApplicationShortName() + " Server running"); 
    }
    
    public void serverStarting(int amountToStart)
    {
        ui.setProgress(start, "Start " + Advisor.getAdvisor().getApplicationShortName() + " Server");
        totalAmount = amountToStart;
        amount = 0;
    }
    
    public void serverStopped()
    {
    }
    
    public void serverStopping(int amountToStop)
    {
    }


}
