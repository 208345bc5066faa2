/*
 * Contract for a health check: check returns messages, and all fetches the HealthCheck extensions
 * from the extension point manager. id, executeTime and schedule have defaults.
 */
package ch.veltavan.ivy.health.check.spi;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.health.check.HealthCheck.ExecuteTime;
import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.job.Schedule;

import java.time.Duration;
import java.util.List;

public interface HealthCheck {

  static List<HealthCheck> all() {
    return IIvyExtensionPointManager.instance().getExtensions(HealthCheck.class);
  }

  List<HealthMessage> check();

  default String id() {
    // Checks with the same simple class name in different packages get the same id.
    return this.getClass().getSimpleName();
  }

  String name();

  String description();

  default ExecuteTime executeTime() {
    return ExecuteTime.PERIODICALLY;
  }

  default void schedule(Schedule schedule) {
    schedule.withDelay(Duration.ofMinutes(1)).between().starts();
  }

}
