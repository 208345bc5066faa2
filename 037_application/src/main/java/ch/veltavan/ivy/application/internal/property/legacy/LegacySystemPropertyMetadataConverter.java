/*
 * Translates property metadata between the legacy SystemPropertyMetaData form and the Metadata
 * form, field by field, including the value format and the enumeration values. The translation is
 * not a round trip for every format: three legacy boolean styles collapse into one, and the
 * reverse direction picks TRUE_FALSE for it.
 */
package ch.veltavan.ivy.application.internal.property.legacy;

import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LegacySystemPropertyMetadataConverter
{
  private LegacySystemPropertyMetadataConverter()
  {
  }

  public static Metadata toMetadata(SystemPropertyMetaData metadata)
  {
    // A null enumeration array becomes an empty list, so the builder is never given null for it.
    ConfigValueFormat format = toConfigValueFormat(metadata.getUserInterfaceFormat());
    List<String> enumerationValues = toList(metadata.getEnumerationValues());

    return Metadata.create()
            .format(format)
            .description(metadata.getDescription())
            .defaultValue(metadata.getDefaultValue())
            .enumerationValues(enumerationValues)
            .restartRequired(metadata.isRestartRequired())
            .toMetadata();
  }

  public static ConfigValueFormat toConfigValueFormat(UserInterfaceFormat source)
  {
    // source must not be null, because a switch on a null enum throws NullPointerException.
    switch (source)
    {
      case ON_OFF:
      case TRUE_FALSE:
      case YES_NO:
        // ON_OFF, TRUE_FALSE and YES_NO all collapse here, so YES_NO converted to Metadata and
        // back comes out as TRUE_FALSE.
        return ConfigValueFormat.BOOLEAN;
      case NUMBER:
        return ConfigValueFormat.NUMBER;
      case PASSWORD:
        return ConfigValueFormat.PASSWORD;
      case DAYTIME:
        return ConfigValueFormat.DAYTIME;
      case ENUMERATION:
        return ConfigValueFormat.ENUMERATION;
      default:
        // Any format not listed above, STRING included, maps to STRING.
        return ConfigValueFormat.STRING;
    }
  }

  public static List<String> toList(String[] array)
  {
    // Arrays.asList returns a fixed-size list backed by the array, so adding to the result throws
    // UnsupportedOperationException.
    return array == null ? Collections.emptyList() : Arrays.asList(array);
  }

  public static SystemPropertyMetaData toSystemPropertyMetadata(Metadata metadata)
  {
    var format = toUserInterfaceFormat(metadata.format());
    var enumerationValues = toArray(metadata.enumerationValues());

    // Constructor argument order differs from the builder chain above: default value, format,
    // description, enumeration values, restart flag.
    return new SystemPropertyMetaData(
            metadata.defaultValue(),
            format,
            metadata.description(),
            enumerationValues,
            metadata.isRestartRequired());
  }
  
  private static UserInterfaceFormat toUserInterfaceFormat(ConfigValueFormat source)
  {
    switch (source)
    {
      case NUMBER:
        return UserInterfaceFormat.NUMBER;
      case BOOLEAN:
        return UserInterfaceFormat.TRUE_FALSE;
      case PASSWORD:
        return UserInterfaceFormat.PASSWORD;
      case DAYTIME:
        return UserInterfaceFormat.DAYTIME;
      case ENUMERATION:
        return UserInterfaceFormat.ENUMERATION;
      default:
        return UserInterfaceFormat.STRING;
    }
  }
  
  private static String[] toArray(List<String> list)
  {
    // A null list gives an empty array, mirroring how toList treats a null array.
    return list == null ? new String[0] : list.stream().toArray(String[]::new);
  }
}
