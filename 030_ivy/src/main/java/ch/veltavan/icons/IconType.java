package ch.veltavan.icons;

/**
 * The variant of an icon. A <code>null</code> type stands for the standard icon, whose file name
 * has no type part.
 */
public enum IconType
{
  ENABLED("enabled"),
  DISABLED("disabled");

  private final String stringRepresentation;

  private IconType(String stringRepresentation)
  {
    this.stringRepresentation = stringRepresentation;
  }

  /**
   * @return the part of the icon file name that names this type, e.g. "disabled" in
   *         <code>ab_collapse_all_disabled_16.png</code>
   */
  public String getStringRepresentation()
  {
    return stringRepresentation;
  }
}
