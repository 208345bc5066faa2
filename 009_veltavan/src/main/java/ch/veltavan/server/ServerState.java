package ch.veltavan.server;

/**
 * State of the Server
 *
 */
public enum ServerState
{

  /**
   * System is stopped
   */
  STOPPED(0),
  /**
   * System is starting
   */
  STARTING(1),
  /**
   * System is running
   */
  RUNNING(2),
  /**
   * System is stopping
   */
  STOPPING(3),
  /**
   * System's lock file has been removed
   */
  UNREGISTERED(4),
  /**
   * Server has stopped during start up and must be fixed by an administrator
   */
  FAILED(5);

  /**
   * The codes 0 to 5 are what valueOf(int) matches. An unknown code returns null, not an
   * exception.
   */
  private final int state;

  ServerState(int state) {
    this.state = state;
  }

  public int getState() {
    return state;
  }

  public static ServerState valueOf(int state) {
    for (ServerState value : values()) {
      if (value.getState() == state) {
        return value;
      }
    }
    return null;
  }
}
