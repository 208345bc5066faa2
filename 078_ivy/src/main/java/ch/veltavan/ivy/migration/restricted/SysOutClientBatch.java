/*
 * Non-interactive variant: it prints the question, including any diff, then always answers with
 * the first option. It skips auto-selection and never reads input.
 */
package ch.veltavan.ivy.migration.restricted;

import ch.veltavan.ivy.migration.input.Option;
import ch.veltavan.ivy.migration.input.Quest;

public class SysOutClientBatch extends SysOutClient
{

  @Override
  public <T> T choose(Quest<T> quest)
  {
    super.show(quest);
    return select(quest);
  }

  protected <T> T select(Quest<T> quest)
  {
    Option<T> defaultOpt = quest.options.get(0);
    System.out.println("BATCH SELECT: " + defaultOpt);
    return defaultOpt.value;
  }

}
