/*
 * Holds the current server lifecycle state. Writes and the getter share the instance lock, so
 * readers on other threads see the latest state. Transition methods replace the state without
 * checking the previous one.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.webserver.ServerState;

public class ConcurrentServerState
{
  private ServerState state = ServerState.stopped();
  
  public synchronized ServerState getState()
  {
    return state;
  }
  
  public boolean isRunning()
  {
    if (getState().state() == ServerState.State.RUNNING)
    {
      return true;
    }
    return false;
  }
  
  public void starting(int progressInPercent)
  {
    updateState(ServerState.starting(progressInPercent));
  }

  public void running()
  {
    updateState(ServerState.running());
  }

  public void stopping(int progressInPercent)
  {
    updateState(ServerState.stopping(progressInPercent));
  }

  public void stopped()
  {
    updateState(ServerState.stopped());
  }

  private synchronized void updateState(ServerState newState)
  {
    this.state = newState;
  }
}
