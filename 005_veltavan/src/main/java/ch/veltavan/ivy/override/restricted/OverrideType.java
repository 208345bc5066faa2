package ch.veltavan.ivy.override.restricted;

/**
 * The kind of component an override replaces.
 */
public enum OverrideType {
  PROCESS("Sub Process"),
  HTML_DIALOG("Html Dialog"),
  RICH_DIALOG("Rich Dialog"),
  CMS("Content Object");

  private final String displayName;

  OverrideType(String displayName) {
    this.displayName = displayName;
  }

  /**
   * @return the name shown to the user, e.g. "Sub Process"; the same names head the sections of the
   *         override editor
   */
  public String getDisplayName() {
    return displayName;
  }
}
