package ch.veltavan.ivy.webserver;

/**
 * Pairs a lifecycle state with a progress percentage; the factories fix running at 100 and stopped
 * at 0, while starting and stopping take any int without a range check.
 */
public record ServerState(State state, int progressInPercent)
{
  public enum State
  {
    STARTING,
    RUNNING,
    STOPPING,
    STOPPED,
  }

  public static ServerState starting(int progress)
  {
    return new ServerState(State.STARTING, progress);
  }

  public static ServerState running()
  {
    return new ServerState(State.RUNNING, 100);
  }

  public static ServerState stopping(int progress)
  {
    return new ServerState(State.STOPPING, progress);
  }

  public static ServerState stopped()
  {
    return new ServerState(State.STOPPED, 0);
  }
}
