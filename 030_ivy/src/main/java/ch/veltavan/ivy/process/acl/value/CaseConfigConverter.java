package ch.veltavan.ivy.process.acl.value;

import ch.veltavan.ivy.process.model.element.value.CaseConfig;

public final class CaseConfigConverter
{
  private CaseConfigConverter() {}

  /**
   * Returns the raw value of the config, or null when the config is null.
   */
  public static String toAspect(CaseConfig config)
  {
    return config == null ? null : config.getRawValue();
  }

}
