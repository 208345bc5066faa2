/*
 * Splits logger names such as "runtimelog.ctx.cat" at dots, giving "ctx" as security context and
 * "cat" as category.
 */
package ch.veltavan.ivy.runtime.log;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

class RuntimeLogNameParser
{
  private static final String PREFIX = "runtimelog";
  private final String loggerName;

  public RuntimeLogNameParser(String loggerName)
  {
    this.loggerName = loggerName;
  }

  public Optional<String> category()
  {
    return getPartAtIndex(2);
  }

  public Optional<String> securityContext()
  {
    return getPartAtIndex(1);
  }

  private Optional<String> getPartAtIndex(int index)
  {
    if (StringUtils.isBlank(loggerName))
    {
      return Optional.empty();
    }
    String[] parts = loggerName.split("\\.");
    // Blank names, too few parts, or a first part other than "runtimelog" give an empty result.
    if (parts.length > index && Objects.equals(PREFIX, parts[0]))
    {
      return Optional.of(parts[index]);
    }
    return Optional.empty();
  }

}
