package ch.veltavan.ivy.job.internal;

import ch.veltavan.ivy.job.IJob;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

/**
 * This job is executed once a day at a given times. If it takes longer than 24hrs to complete this
 * job, then it will run less often than once a day.
 * 
 * 
 */
public class DailyJob extends PeriodicalJob {

  private final LocalTime localTime;

  DailyJob(JobManager jobManager, IJob job, LocalTime localTime) {
    // The 24 hour fixed-rate period is only reported. The job is scheduled once and rescheduled
    // after each run.
    super(jobManager, job, true, Duration.ofHours(24).toMillis());
    this.localTime = localTime;
  }

  @Override
  public void run() {
    try {
      super.run();
    } finally {
      // Rescheduling in finally keeps the daily chain going even when the run throws. The next
      // delay is computed from the clock after the run ends.
      reschedule();
    }
  }

  /**
   * Reschedule this job because this job is executed zero to many times per day
   */
  private void reschedule() {
    getJobManager().rescheduleDaily(getJob(), this.localTime);
  }

  /**
   * This method calculates the delay of the next scheduled time
   * 
   * @param localTime initial time when the job should be executed
   * @return the time delay until the next executions in seconds
   */
  static long calculateDelayInSecondsUntilNext(LocalTime localTime) {
    LocalDateTime initTime = LocalDateTime.of(LocalDate.now(), localTime);
    // For example, at 08:00:00.5 with a time of 08:00, today's 08:00 is before 08:00:01.5, so
    // tomorrow 08:00 is used.
    if (initTime.isBefore(LocalDateTime.now().plusSeconds(1))) {// avoid negative or unreliable delay
      initTime = initTime.plusDays(1);// first execution is tomorrow at same time
    }
    // Must use ZonedDateTime so that daylightSavingsTime is considered e.g. clocks are changed.
    // Do NOT use OffsetDateTime - it only gets the offset at the time it was created
    ZonedDateTime scheduleTime = ZonedDateTime.of(initTime, ZoneId.systemDefault());
    ZonedDateTime now = ZonedDateTime.now();
    return ChronoUnit.SECONDS.between(now, scheduleTime);
  }
}
