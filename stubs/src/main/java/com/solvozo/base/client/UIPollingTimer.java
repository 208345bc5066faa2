// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import javax.swing.Timer;

/**
 * Client half of a polling timer: after the delay it tells the server half, which fires the action event; it
 * repeats unless repeats is off.
 */
public class UIPollingTimer extends UIProxy
{
  private boolean syncClientState = true;

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    Timer timer = new Timer(1000, event -> {
      if (syncClientState && getSession() != null)
      {
        getSession().flushDirtyData();
      }
      invokeULC(SYNCHRONOUS, "actionPerformed", new Object[0]);
    });
    return timer;
  }

  public Timer getBasicTimer()
  {
    return (Timer) getBasicObject();
  }

  public void setDelay(int delay)
  {
    getBasicTimer().setInitialDelay(delay);
    getBasicTimer().setDelay(delay);
  }

  public void setRepeats(boolean repeats)
  {
    getBasicTimer().setRepeats(repeats);
  }

  /** whether the pending input of the client is sent with the timer's round trip */
  public void setSyncClientState(boolean syncClientState)
  {
    this.syncClientState = syncClientState;
  }

  public void start()
  {
    getBasicTimer().start();
  }

  public void stop()
  {
    getBasicTimer().stop();
  }

  @Override
  public void dispose()
  {
    getBasicTimer().stop();
    super.dispose();
  }
}
