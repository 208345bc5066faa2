package ch.veltavan.ivy.application.app.state;

import ch.veltavan.ivy.application.ApplicationManager;
import ch.veltavan.ivy.application.app.Application;

import java.util.Optional;

/**
 * Counts the number of cases that are currently {@link CasesCounter#open(Application)}
 * or {@link CasesCounter#done(Application)}.
 */
public interface CasesCounter
{

  /**
   * @param app the application
   * @return all open cases of the application.
   */
  long open(Application app);

  /**
   * @param app the application
   * @return all done cases of the application.
   */
  long done(Application app);

  /**
   * Open-Case count of an Application
   * @param app the application
   * @return number of open cases, 0 if no counter is available
   */
  static long openOf(Application app)
  {
    // A result of 0 does not tell an app without open cases apart from an app with no counter
    // available.
    return get().map(counter -> counter.open(app)).orElse(0L);
  }

  /**
   * @see #openOf(Application)
   * @param app the application
   * @return number of done cases, 0 if no counter is available
   */
  static long doneOf(Application app)
  {
    return get().map(counter -> counter.done(app)).orElse(0L);
  }

  /**
   * Resolved on every call and never cached. When the manager has no counter, the result is empty
   * and callers fall back to 0.
   */
  private static Optional<CasesCounter> get()
  {
    return Optional.ofNullable(ApplicationManager.instance().casesCounter());
  }

}
