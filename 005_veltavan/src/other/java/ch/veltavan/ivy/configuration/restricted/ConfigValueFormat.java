/*
 * Maps each supported value format to the exact text tag that names it, and resolves a tag back to
 * its constant; "string:dynamic" is the tag of EXPRESSION and "enum" the tag of ENUMERATION.
 */
package ch.veltavan.ivy.configuration.restricted;

public enum ConfigValueFormat {
  STRING("string"),
  NUMBER("number"),
  BOOLEAN("boolean"),
  PASSWORD("password"),
  DAYTIME("daytime"),
  ENUMERATION("enum"),
  FILE("file"),
  KEYVALUE("keyvalue"),
  EXPRESSION("string:dynamic"),
  LIST("list")
  ;

  private final String format;

  private ConfigValueFormat(String format) {
    this.format = format;
  }

  public String format() {
    return format;
  }

  /**
   * Exact, case-sensitive lookup; an unknown or null tag such as "Enum" returns null rather than
   * throwing.
   */
  public static ConfigValueFormat of(String format) {
    for (ConfigValueFormat value : values()) {
      if (value.format().equals(format)) {
        return value;
      }
    }
    return null;
  }

}
