/*
 * Wraps a cron-utils Cron built with CronParser.DEFINITION, either parsed from text or built for a
 * fixed time of day, and answers questions about it. It gives the cron text and an English
 * description, the next run and the time until it from the current system time, the hour and
 * minute as a clock string, and whether it fires every day. Equality and hashing both use the
 * cron's string form.
 */
package ch.veltavan.ivy.job.cron;

import static com.cronutils.model.field.expression.FieldExpression.always;
import static com.cronutils.model.field.expression.FieldExpression.questionMark;

import com.cronutils.builder.CronBuilder;
import com.cronutils.descriptor.CronDescriptor;
import com.cronutils.model.Cron;
import com.cronutils.model.field.CronField;
import com.cronutils.model.field.CronFieldName;
import com.cronutils.model.field.expression.FieldExpression;
import com.cronutils.model.field.expression.On;
import com.cronutils.model.field.value.IntegerFieldValue;
import com.cronutils.model.time.ExecutionTime;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.Optional;

public class CronExpression
{
  private final Cron cron;

  CronExpression(Cron cron)
  {
    this.cron = cron;
  }

  public static CronExpression parse(String cronExpression)
  {
    return new CronParser().parse(cronExpression);
  }

  public static CronExpression dailyAt(LocalTime localTime)
  {
    // Fixes only minute and hour and leaves day of month, month and day of week as always; for
    // example 07:05 gives minute 5 and hour 7 on every day.
    Cron daily = CronBuilder.cron(CronParser.DEFINITION)
        .withMinute(new On(new IntegerFieldValue(localTime.getMinute())))
        .withHour(new On(new IntegerFieldValue(localTime.getHour())))
        .withDoM(always())
        .withMonth(always())
        .withDoW(always())
        .instance();
    return new CronExpression(daily);
  }

  @Override
  public String toString()
  {
    return cron.asString();
  }

  public String toHumanReadableString()
  {
    // Descriptions are always in English, whatever the default locale is.
    CronDescriptor descriptor = CronDescriptor.instance(Locale.ENGLISH);
    return descriptor.describe(cron);
  }

  public ZonedDateTime nextExecution()
  {
    // Measured from the current time in the system default zone; returns null when the library
    // finds no further execution.
    ZonedDateTime now = ZonedDateTime.now();
    Optional<ZonedDateTime> nextExecution = ExecutionTime.forCron(cron).nextExecution(now);
    return nextExecution.orElse(null);
  }

  public String toTimeOnlyString()
  {
    // Reads the raw text of the hour and minute fields, so the result is a clock time only when
    // both are single values; for example hour 7 and minute 5 give 07:05, while a two-character
    // value such as 12 is kept as it is.
    String hour = cron.retrieve(CronFieldName.HOUR).getExpression().asString();
    String minute = cron.retrieve(CronFieldName.MINUTE).getExpression().asString();
    return formatTime(hour) + ":" + formatTime(minute);
  }

  private String formatTime(String time)
  {
    if (time.length() == 1)
    {
      return "0" + time;
    }
    return time;
  }

  public boolean isDaily()
  {
    FieldExpression month = cron.retrieve(CronFieldName.MONTH).getExpression();
    FieldExpression dayOfMonth = cron.retrieve(CronFieldName.DAY_OF_MONTH).getExpression();
    FieldExpression dayOfWeek = cron.retrieve(CronFieldName.DAY_OF_WEEK).getExpression();
    // The year field may be absent from the definition, so a missing year counts as always.
    FieldExpression year = Optional.ofNullable(cron.retrieve(CronFieldName.YEAR)).map(CronField::getExpression).orElse(always());
    // Month must be exactly always, while day of month, day of week and year may each be always or
    // question mark; hour and minute are not checked at all.
    if (isAlwaysOrQuestionMark(dayOfMonth) &&
        month.equals(always()) &&
        isAlwaysOrQuestionMark(dayOfWeek) &&
        isAlwaysOrQuestionMark(year))
    {
      return true;
    }
    return false;
  }

  private boolean isAlwaysOrQuestionMark(FieldExpression expression)
  {
    if (expression.equals(always()) || expression.equals(questionMark()))
    {
      return true;
    }
    return false;
  }

  public Duration timeToNextExecution()
  {
    ZonedDateTime now = ZonedDateTime.now();
    // Uses the same reference point as nextExecution and returns null when no further run exists.
    Optional<Duration> duration = ExecutionTime.forCron(cron).timeToNextExecution(now);
    return duration.orElse(null);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    else if (obj == null || obj.getClass() != CronExpression.class)
    {
      return false;
    }

    // Compares the rendered strings of both crons, which keeps equals consistent with hashCode.
    return cron.asString().equals(((CronExpression) obj).cron.asString());
  }

  @Override
  public int hashCode()
  {
    return cron.asString().hashCode();
  }
}
