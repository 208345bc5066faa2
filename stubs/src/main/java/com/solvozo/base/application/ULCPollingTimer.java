// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.ActionEvent;
import com.solvozo.base.application.event.IActionListener;

/**
 * A timer that runs on the client: after the delay (milliseconds) it makes a round trip and the action
 * listeners are told on the server; it repeats unless repeats is off. With sync client state off, the round
 * trip does not carry pending input of the client.
 */
public class ULCPollingTimer extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  private int delay;
  private boolean repeats = true;
  private boolean syncClientState = true;
  private boolean running;

  public ULCPollingTimer(int delay, IActionListener listener)
  {
    this.delay = delay;
    addActionListener(listener);
  }

  public void addActionListener(IActionListener listener)
  {
    addListener(IActionListener.class, listener);
  }

  public void removeActionListener(IActionListener listener)
  {
    removeListener(IActionListener.class, listener);
  }

  public int getDelay()
  {
    return delay;
  }

  public void setDelay(int delay)
  {
    this.delay = delay;
    setStateUI("delay", delay);
  }

  public void setRepeats(boolean repeats)
  {
    this.repeats = repeats;
    setStateUI("repeats", repeats);
  }

  public void setSyncClientState(boolean syncClientState)
  {
    this.syncClientState = syncClientState;
    setStateUI("syncClientState", syncClientState);
  }

  public boolean isRunning()
  {
    return running;
  }

  public void start()
  {
    running = true;
    upload();
    invokeUI("start");
  }

  public void stop()
  {
    running = false;
    invokeUI("stop");
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    invokeUI("setDelay", new Object[] {delay});
    invokeUI("setRepeats", new Object[] {repeats});
    invokeUI("setSyncClientState", new Object[] {syncClientState});
  }

  /** the timer went off on the client */
  protected void handleTimer()
  {
    if (!repeats)
    {
      running = false;
    }
    ActionEvent event = new ActionEvent(this, null, 0);
    distributeToListeners(IActionListener.class, l -> l.actionPerformed(event));
  }

  /** dispatches the timer events of the client */
  public static class ULCPollingTimerDispatcher extends ULCProxyDispatcher
  {
    private static final long serialVersionUID = 1L;

    public ULCPollingTimerDispatcher(ULCPollingTimer timer)
    {
      super(timer);
    }

    public final void actionPerformed()
    {
      ((ULCPollingTimer) getProxy()).handleTimer();
    }
  }

  @Override
  protected com.solvozo.base.server.IDispatcher createDispatcher()
  {
    return new ULCPollingTimerDispatcher(this);
  }
}
