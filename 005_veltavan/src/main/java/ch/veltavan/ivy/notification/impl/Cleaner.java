/*
 * Deletes old notifications once a day. start() schedules a job at midnight that runs a DELETE on
 * notifications created before a cutoff date, once for each security context. It then clears the
 * caches of the notification and delivery table services. The cutoff is today minus a per-context
 * DaysUntilDeletion setting, and falls back to the default in the bundled reference YAML. stop()
 * cancels the job.
 */
package ch.veltavan.ivy.notification.impl;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.yaml.YamlMetadataParser;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.notification.channel.impl.NotificationChannelSystemConfigImpl;
import ch.veltavan.ivy.notification.internal.data.NotificationData;
import ch.veltavan.ivy.notification.internal.data.NotificationDeliveryData;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.io.IOException;
import java.sql.Date;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;

public class Cleaner {

  public IJob periodicalJob;
  ISystemDatabasePersistencyService systemDatabasePersistencyService = ISystemDatabasePersistencyService.instance();
  IConfiguration configuration = IConfiguration.instance();
  public static final String CLEANUP_KEY = "Cleanup";
  public static final String DAYS_UNTIL_DELETION_KEY = "DaysUntilDeletion";

  public void start() {
    periodicalJob = IJob.create("Notification Cleaner")
            .description("Periodically removes old notifications")
            .run(this::clean)
            .toJob();
    periodicalJob.schedule().daily(LocalTime.MIDNIGHT);
  }

  /**
   * Also unsubscribes from the event bus; the job reference is cleared, so a second call only
   * repeats the unsubscribe.
   */
  public void stop() {
    EventBus.instance().unsubscribe(this);
    if (periodicalJob != null) {
      periodicalJob.cancel();
      periodicalJob = null;
    }
  }

  private void clean() {
    // One statement text is reused for every context: parameter 1 is the context id and parameter
    // 2 the cutoff date.
    String preparedStmt = "DELETE FROM IWA_Notification WHERE SecuritySystemId = ? AND CreatedAt < ?";
    // Today's date is taken once, so every context in one run uses the same reference day.
    LocalDate currentDate = LocalDate.now();
    ISecurityContextRepository.instance().all().forEach(securityContext -> clean(preparedStmt, securityContext, currentDate));

    // The rows were removed with raw SQL outside the persistence services, so the caches are
    // cleared to stop them from serving deleted records.
    systemDatabasePersistencyService.getClassPersistencyService(NotificationData.class).clearCache();
    systemDatabasePersistencyService.getClassPersistencyService(NotificationDeliveryData.class).clearCache();
  }

  private void clean(String preparedStmt, ISecurityContext securityContext, LocalDate currentDate) {
    systemDatabasePersistencyService.execute(preparedStmt, stmt -> {
      stmt.setLong(1, securityContext.getId());
      stmt.setDate(2, getCleanupBeforeDate(securityContext, currentDate));
      return stmt.execute();
    });
  }

  private Date getCleanupBeforeDate(ISecurityContext securityContext, LocalDate currentDate) {
    // The key is built per context, so each security context can keep notifications for its own
    // number of days.
    var key = createConfigKey((ISecurityContextInternal) securityContext);
    return configuration.get(key, Integer.class)
            .map(daysUntilDeletion -> calculateCleanupBeforeDate(daysUntilDeletion, currentDate))
            .orElseGet(() -> defaultValue(currentDate));
  }

  private ConfigKey createConfigKey(ISecurityContextInternal securityContext) {
    return securityContext.configPrefix().append("Notification").append(CLEANUP_KEY).append(DAYS_UNTIL_DELETION_KEY);
  }

  private Date calculateCleanupBeforeDate(int daysUntilDeletion, LocalDate currentDate) {
    // With 30 days, a run on day 31 of a 31-day month gives a cutoff of day 1 of that month.
    return Date.valueOf(currentDate.minusDays(daysUntilDeletion));
  }

  private Date defaultValue(LocalDate currentDate) {
    // The reference YAML is parsed again for each context that lacks the setting, and a
    // non-numeric default throws NumberFormatException.
    var meta = metadata().get(CLEANUP_KEY + "." + DAYS_UNTIL_DELETION_KEY);
    return calculateCleanupBeforeDate(Integer.parseInt(meta.defaultValue()), currentDate);
  }

  private Map<String, Metadata> metadata() {
    try (var stream = NotificationChannelSystemConfigImpl.class.getResourceAsStream("notification-reference.yaml")) {
      return new YamlMetadataParser().parse(stream);
    } catch (IOException ex) {
      // An I/O failure while reading the reference file is rethrown as an unchecked exception
      // inside the job run.
      throw new RuntimeException(ex);
    }
  }
}
