/*
 * Lists usage categories, each with a display name and extra CMS entry keys, which only START
 * defines.
 */
package ch.veltavan.ivy.process.config.collector.category;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum UsageType
{
  CASE, TASK, START
  {
    @Override
    public List<String> additionalCmsEntries()
    {
      return List.of("cssIcon", "tooltip");
    }
  };

  /**
   * TASK becomes "Task".
   */
  public String toName()
  {
    return StringUtils.capitalize(name().toLowerCase());
  }

  public List<String> additionalCmsEntries()
  {
    return List.of();
  }
}
