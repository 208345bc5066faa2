package ch.veltavan.ivy.bpm.engine.restricted.background;

/**
 * The time a background operation may take, and how the process responds when it takes longer.
 */
public final class Timeout {

  /**
   * The operation may take any time. Compared by identity.
   */
  public static final Timeout NO_TIMEOUT = new Timeout(Long.MAX_VALUE, ErrorConfig.DEFAULT);

  private final long timeInMilliSeconds;
  private final ErrorConfig error;

  /**
   * @param timeInMilliSeconds the time the operation may take
   * @param error how the process responds when the time is over
   */
  public Timeout(long timeInMilliSeconds, ErrorConfig error) {
    this.timeInMilliSeconds = timeInMilliSeconds;
    this.error = error;
  }

  public long getTimeInMilliSeconds() {
    return timeInMilliSeconds;
  }

  /**
   * @return how the process responds when the time is over
   */
  public ErrorConfig getError() {
    return error;
  }

  @Override
  public String toString() {
    if (this == NO_TIMEOUT) {
      return "Timeout [none]";
    }
    return "Timeout [" + timeInMilliSeconds + " ms, " + error + "]";
  }
}
