package ch.veltavan.ivy.configuration.restricted;

/**
 * The syntax format of the config value itself.
 * <p>
 * Defines the perspective of the ivy.yaml file and its configuration.
 */
public enum ConfigValueFormat
{
  STRING("string"),
  NUMBER("number"),
  BOOLEAN("boolean"),
  PASSWORD("password"),
  DAYTIME("daytime"),
  ENUMERATION("enum"),
  FILE("file"),
  KEYVALUE("keyvalue"),

  /**
   * An object that can be accessed via a runtime key and a startup argument key.
   */
  EXPRESSION("string:dynamic");

  private final String format;

  private ConfigValueFormat(String format)
  {
    this.format = format;
  }

  public String format()
  {
    return format;
  }

  /**
   * Compares the format string exactly and case-sensitively, not the constant name. of("enum") is
   * ENUMERATION, while of("ENUMERATION"), unknown text and null all give null.
   */
  public static ConfigValueFormat of(String format)
  {

    for (ConfigValueFormat value : values())
    {
      if (value.format().equals(format))
        return value;
    }
    return null;
  }
}
