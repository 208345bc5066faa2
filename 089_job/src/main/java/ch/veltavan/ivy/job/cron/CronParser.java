package ch.veltavan.ivy.job.cron;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;

/**
 * Parses Unix cron expressions (minute hour day-of-month month day-of-week), e.g. <code>0 1 * * *</code>.
 */
class CronParser
{
  static final CronDefinition DEFINITION = CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX);

  private final com.cronutils.parser.CronParser parser = new com.cronutils.parser.CronParser(DEFINITION);

  /**
   * @param cronExpression the expression
   * @return the parsed expression
   * @throws IllegalArgumentException if the expression is no valid cron expression
   */
  CronExpression parse(String cronExpression)
  {
    if (cronExpression == null)
    {
      throw new IllegalArgumentException("Cron expression must not be null");
    }
    return new CronExpression(parser.parse(cronExpression.trim()).validate());
  }
}
