package ch.veltavan.licence;

import ch.veltavan.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the licence events of this system. An event that is reported again while an equal one
 * (same level, parameter and message) is still unconfirmed is not added twice.
 */
public final class LicenceEventManager
{
  private static final Logger LOGGER = Logger.getLogger(LicenceEventManager.class);
  private static final LicenceEventManager INSTANCE = new LicenceEventManager();

  private final List<LicenceEvent> events = new ArrayList<>();

  private LicenceEventManager()
  {
  }

  public static LicenceEventManager getInstance()
  {
    return INSTANCE;
  }

  /**
   * Reports a licence event and logs it.
   *
   * @param level level of the event
   * @param licenceParameter the licence parameter the event is about
   * @param message message pattern in the format of {@link MessageFormat}
   * @param arguments arguments of the message pattern
   * @return the formatted message
   */
  public String reportLicenceEvent(LicenceEvent.Level level, String licenceParameter, String message,
          Object... arguments)
  {
    String formatted = arguments.length == 0 ? message : MessageFormat.format(message, arguments);
    synchronized (events)
    {
      boolean known = events.stream()
              .filter(event -> !event.isConfirmed())
              .anyMatch(event -> event.getLevel() == level
                      && event.getLicenceParameter().equals(licenceParameter)
                      && event.getMessage().equals(formatted));
      if (!known)
      {
        events.add(new LicenceEvent(level, licenceParameter, formatted));
      }
    }
    log(level, "Licence violation (" + licenceParameter + "): " + formatted);
    return formatted;
  }

  /**
   * @return the unconfirmed events that were not yet sent to the administrators
   */
  public List<LicenceEvent> getUnsentLicenceEvents()
  {
    synchronized (events)
    {
      return events.stream()
              .filter(event -> !event.isConfirmed() && !event.isSent())
              .toList();
    }
  }

  /**
   * @return the events that are not yet confirmed
   */
  public List<LicenceEvent> getUnconfirmedLicenceEvents()
  {
    synchronized (events)
    {
      return events.stream()
              .filter(event -> !event.isConfirmed())
              .toList();
    }
  }

  private static void log(LicenceEvent.Level level, String message)
  {
    switch (level)
    {
      case WARN -> LOGGER.warn(message);
      case ERROR -> LOGGER.error(message);
      case FATAL -> LOGGER.fatal(message);
    }
  }
}
