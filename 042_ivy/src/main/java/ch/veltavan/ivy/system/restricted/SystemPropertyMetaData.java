package ch.veltavan.ivy.system.restricted;

import ch.veltavan.ivy.system.UserInterfaceFormat;

/**
 * Describes a system property: in addition to its default, UI format, description and
 * enumeration values, the reference of its description and whether a change needs a restart.
 */
public class SystemPropertyMetaData extends PropertyMetaData
{
  private final String descriptionReference;
  private final boolean restartRequired;

  public SystemPropertyMetaData(String defaultValue,
          UserInterfaceFormat userInterfaceFormat,
          String description,
          String[] enumerationValues,
          boolean restartRequired)
  {
    this(defaultValue, userInterfaceFormat, null, description, enumerationValues, restartRequired);
  }

  public SystemPropertyMetaData(String defaultValue,
          UserInterfaceFormat userInterfaceFormat,
          String descriptionReference,
          String description,
          String[] enumerationValues,
          boolean restartRequired)
  {
    super(defaultValue, userInterfaceFormat, description, enumerationValues);
    this.descriptionReference = descriptionReference;
    this.restartRequired = restartRequired;
  }

  public String getDescriptionReference()
  {
    return descriptionReference;
  }

  /**
   * @return true if a change of the property takes effect only after a restart
   */
  public boolean isRestartRequired()
  {
    return restartRequired;
  }
}
