package ch.veltavan.licence;

import java.util.Date;

/**
 * A licence violation or warning, e.g. a user that could not be created because the licenced number
 * of users is reached. Events are reported to the {@link LicenceEventManager}, sent to the
 * administrators and confirmed once they are dealt with.
 */
public final class LicenceEvent
{
  public enum Level
  {
    WARN,
    ERROR,
    FATAL
  }

  private final Level level;
  private final String licenceParameter;
  private final String message;
  private final Date timestamp;
  private volatile boolean sent;
  private volatile String confirmedBy;

  LicenceEvent(Level level, String licenceParameter, String message)
  {
    this.level = level;
    this.licenceParameter = licenceParameter;
    this.message = message;
    this.timestamp = new Date();
  }

  public Level getLevel()
  {
    return level;
  }

  /**
   * @return name of the licence parameter the event is about, e.g. <code>server.users.limit</code>
   */
  public String getLicenceParameter()
  {
    return licenceParameter;
  }

  public String getMessage()
  {
    return message;
  }

  /**
   * @return time the event was reported
   */
  public Date getTimestamp()
  {
    return new Date(timestamp.getTime());
  }

  /**
   * Marks the event as sent to the administrators.
   */
  public void markAsSent()
  {
    sent = true;
  }

  public boolean isSent()
  {
    return sent;
  }

  /**
   * Confirms the event; a confirmed event is no longer reported as open.
   *
   * @param confirmer who confirms the event (user or system component)
   */
  public void confirm(String confirmer)
  {
    confirmedBy = confirmer;
  }

  public boolean isConfirmed()
  {
    return confirmedBy != null;
  }

  @Override
  public String toString()
  {
    return level + " " + licenceParameter + ": " + message;
  }
}
