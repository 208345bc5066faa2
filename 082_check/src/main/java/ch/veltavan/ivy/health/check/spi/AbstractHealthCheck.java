/*
 * Base class holding the name, description and execute time that HealthCheck reports, so
 * subclasses supply only check(). The two-argument constructor uses PERIODICALLY, and schedule
 * sets a one-minute delay as the interface default does.
 */
package ch.veltavan.ivy.health.check.spi;

import ch.veltavan.ivy.health.check.HealthCheck.ExecuteTime;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.job.Schedule;

import java.time.Duration;
import java.util.List;

public abstract class AbstractHealthCheck implements HealthCheck {

  private final String name;
  private final String description;
  private final ExecuteTime executeTime;

  protected AbstractHealthCheck(String name, String description) {
    this(name, description, ExecuteTime.PERIODICALLY);
  }

  protected AbstractHealthCheck(String name, String description, ExecuteTime executeTime) {
    this.name = name;
    this.description = description;
    this.executeTime = executeTime;
  }

  @Override
  public abstract List<HealthMessage> check();

  @Override
  public String name() {
    return name;
  }

  @Override
  public String description() {
    return description;
  }

  @Override
  public ExecuteTime executeTime() {
    return executeTime;
  }

  @Override
  public void schedule(Schedule schedule) {
    // Subclasses get this override rather than the interface default, so changing the default
    // alone does not affect them.
    schedule.withDelay(Duration.ofMinutes(1)).between().starts();
  }
}
