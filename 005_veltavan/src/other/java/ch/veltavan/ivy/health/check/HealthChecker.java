package ch.veltavan.ivy.health.check;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.health.check.impl.HealthCheckerImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Health checker of the engine; it accumulates the results of
 * {@link HealthCheck HealthChecks}.
 */
@ImplementedBy(HealthCheckerImpl.class)
public interface HealthChecker {

  /**
   * The severity of the overall health of the system. If multiple
   * {@link HealthCheck HealthChecks} report findings, the highest severity
   * will be returned.
   * 
   * @return the highest severity of any {@link HealthCheck HealthChecks}
   */
  HealthSeverity severity();

  /**
   * The health messages describing the current state of the engine. These messages
   * provide further details about the {@link #severity()}. They contain a
   * severity, short title, and description of any potential problems experienced
   * by a particular {@link HealthCheck}.
   * 
   * @return the current health messages, sorted by severity
   */
  List<HealthMessage> messages();

  /**
   * The health checks used to inspect the system for problems.
   * 
   * @return the checks which produce messages
   */
  List<HealthCheck> checks();

  /**
   * The specific check responsible for raising the passed message.
   * 
   * @param message the Message whose associated HealthCheck is requested
   * @return the HealthCheck responsible for the passed message, or null if none
   */
  HealthCheck checkForMessage(HealthMessage message);

  /**
   * Executes the check of all registered
   * {@link HealthChecker#checks() checks} synchronously, and recomputes the
   * statuses of each check with the latest findings.
   */
  void checkNow();

  /**
   * Global singleton instance of the {@link HealthChecker}.
   * 
   * @return instance
   */
  static HealthChecker instance() {
    // Resolved through the global injector. Because of @ImplementedBy, this is HealthCheckerImpl
    // unless another binding overrides it.
    return DiCore.getGlobalInjector().getInstance(HealthChecker.class);
  }

  /**
   * Disable execution of the health checks. This is especially useful when writing
   * tests that test other functionality. Call this method statically before any
   * engine threads are started.
   */
  static void disableForTesting() {
    // This sets the enabled key as a system property with the "ivy." prefix. It must happen before
    // the checker starts, because HealthCheckerImpl.start() consults isEnabled() only once, at
    // that moment.
    System.setProperty("ivy." + HealthCheckerImpl.HEALTH_CHECK_ENABLED.unquoted(), "false");
  }
}
