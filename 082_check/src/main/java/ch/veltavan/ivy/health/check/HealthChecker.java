package ch.veltavan.ivy.health.check;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.health.check.impl.HealthCheckerImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Getting health informations for the local engine.
 */
@ImplementedBy(HealthCheckerImpl.class)
public interface HealthChecker
{
  /**
   * Looked up in the global injector on every call. Because HealthCheckerImpl is a singleton,
   * every call returns the same instance.
   */
  public static HealthChecker instance()
  {
    return DiCore.getGlobalInjector().getInstance(HealthChecker.class);
  }
  
  /**
   * Disables the health checker for testing. Call before all test cases.
   */
  public static void disableForTesting()
  {
    // Builds the property name from the HEALTH_CHECK_ENABLED key with an "ivy." prefix. Set it
    // before the checker starts, because start() reads the enabled flag once to decide whether
    // anything runs or is scheduled.
    System.setProperty("ivy."+HealthCheckerImpl.HEALTH_CHECK_ENABLED.unquoted(), "false");
  }

  /**
   * The highest severity of all {@link #checks()}.
   * 
   * @return severity
   */
  public HealthSeverity severity();
  
  /**
   * All current messages sorted highest severity first.
   * 
   * @return messages. empty if engine is healthy.
   */
  public List<HealthMessage> messages();
  
  /**
   * The performed health checks.
   * 
   * @return checks
   */
  public List<HealthCheck> checks();
  
  /**
   * Finds the check that created the requested check message.
   * 
   * @param message
   * @return {@code null} if there is no such check
   */
  public HealthCheck checkForMessage(HealthMessage message);
  
  /**
   * Do a health check now.
   * Works for health checks with execute time {@link HealthCheck.ExecuteTime#ON_REQUEST}
   * and {@link HealthCheck.ExecuteTime#MANUAL_TRIGGERED_BY_USER}.
   */
  public void checkNow();
}
