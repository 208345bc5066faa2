/*
 * Supplies a script-based formatter by handing the configured script and the locale to a
 * ScriptFormatter. Asking it for a pattern-based formatter throws IllegalStateException.
 */
package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.scripting.format.impl.ScriptFormatter;

import java.util.Locale;

public class ScriptFormatConfig extends FormatConfig
{

  public ScriptFormatConfig(Anything formatConfig)
  {
    super(formatConfig);
  }

  @Override
  public IFormatter getFormatter(Locale locale)
  {
    return new ScriptFormatter(getScript(), locale);
  }

  @Override
  public IFormatter getFormatter(String pattern, Locale locale)
  {
    throw new IllegalStateException("ScriptFormat does not support format patterns.");
  }

}
