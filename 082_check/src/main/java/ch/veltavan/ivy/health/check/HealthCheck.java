package ch.veltavan.ivy.health.check;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

/**
 * Engine-side view of a single check. HealthCheckImpl answers with no messages and HEALTHY while
 * the check is disabled. It runs ON_REQUEST checks again on every messages() call. Other checks
 * return what their last run stored. severity() only reads the stored result and never runs the
 * check.
 */
public interface HealthCheck
{
  /**
   * Unique id of the health check.
   * 
   * @return id
   */
  public String id();

  /**
   * Name of the health check.
   * 
   * @return name of the check
   */
  public String name();

  /**
   * A longer description of the check.
   * 
   * @return description
   */
  public String description();
  
  /**
   * The health check messages.
   * An empty list means that the engine is healthy (see {@link #severity()})
   * 
   * @return messages. empty if engine is healthy
   */
  public List<HealthMessage> messages();

  /**
   * The highest severity of the current messages.
   * 
   * @return severity
   */
  public HealthSeverity severity();

  /**
   * Do a health check now.
   * Works for health checks with execute time {@link ExecuteTime#ON_REQUEST},
   * {@link ExecuteTime#PERIODICALLY} and {@link ExecuteTime#AT_STARTUP}.
   */
  public void checkNow();
  
  /**
   * Is the health check enabled?
   * 
   * @return <code>true</code> if enabled, <code>false</code> otherwise
   */
  public boolean isEnabled();
  
  /**
   * Enable the health check.
   */
  public void enable();
  
  /**
   * Disable the health check.
   */
  public void disable();
  
  /**
   * The info when the check is executed.
   * 
   * @return The execute time.
   * 
   * @see ExecuteTime
   */
  public ExecuteTime executeTime();
  
  /**
   * The next execution time.
   * Only available for health checks with execute time {@link ExecuteTime#PERIODICALLY}.
   * 
   * @return an optional with the next execution time or empty if not available or scheduled
   */
  public Optional<Instant> nextExecutionTime();
  
  /**
   * The time when the check is performed.
   */
  public static enum ExecuteTime
  {
    /**
     * The check is performed on request.
     */
    ON_REQUEST,
    
    /**
     * The check is only performed at engine startup.
     */
    AT_STARTUP,
    
    /**
     * The check is periodically performed, see check job details
     */
    PERIODICALLY,
    
    /**
     * The check is only performed when manually triggered by the user.
     */
    MANUAL_TRIGGERED_BY_USER
  }
}
