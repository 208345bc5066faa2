/*
 * Chooses a VarType for a YAML scalar setting in fixed order: a bracketed format tag in its
 * comment lines wins, then a key accepted by PasswordEncrypter.isPasswordKey, and otherwise the
 * scalar's YAML tag and text decide. A tag's payload can become enum values, a file extension or
 * key and value names.
 */
package ch.veltavan.ivy.configuration.restricted.meta;

import ch.veltavan.ivy.configuration.resolver.impl.ExpressionMarker;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

public class VarTypeParser
{
  /**
   * The whole line must match: group 1 is the type word, with string:dynamic kept whole because it
   * is tried first, and group 2 is everything after the optional colon; e.g. [string:dynamic]
   * gives string:dynamic and an empty payload.
   */
  private static Pattern FORMAT_INFO = Pattern.compile("^\\s*\\[(string:dynamic|[a-zA-Z]+):?(.*)\\]\\s*");

  public static VarType toType(ScalarNode scalarNode, List<String> comments)
  {
    return toType("", scalarNode, comments);
  }

  public static VarType toType(String key, ScalarNode scalarNode, List<String> comments)
  {
    return commentToType(comments)
            .or(() -> keyType(key))
            .orElseGet(() -> valueType(scalarNode));
  }

  public static Optional<VarType> commentToType(List<String> comments)
  {
    // Lines whose type word maps to no format yield null and are skipped, so the first recognised
    // tag wins.
    return comments.stream()
            .map(line -> FORMAT_INFO.matcher(line))
            .filter(Matcher::matches)
            .map(matcher ->
            {
              var typeRaw = matcher.group(1);
              var extension = matcher.group(2);
              return parseVarType(typeRaw, extension);
            })
            .filter(Objects::nonNull)
            .findFirst();
  }

  private static Optional<VarType> keyType(String key)
  {
    if (PasswordEncrypter.isPasswordKey(key))
    {
      return Optional.of(new VarType(ConfigValueFormat.PASSWORD));
    }
    return Optional.empty();
  }

  private static VarType valueType(ScalarNode scalarNode)
  {
    Tag tag = scalarNode.getTag();
    if (Tag.STR.equals(tag))
    {
      var value = scalarNode.getValue();
      // Expression-marked strings become PASSWORD or EXPRESSION; plain strings, and tags other
      // than STR, INT and BOOL such as floats, fall back to STRING.
      if (ExpressionMarker.isPresent(value))
      {
        if (PasswordEncrypter.isPassword(value))
        {
          return new VarType(ConfigValueFormat.PASSWORD);
        }
        return new ExpressionVarType(value);
      }
      return new VarType(ConfigValueFormat.STRING);
    }
    if (Tag.INT.equals(tag))
    {
      return new VarType(ConfigValueFormat.NUMBER);
    }
    if (Tag.BOOL.equals(tag))
    {
      return new VarType(ConfigValueFormat.BOOLEAN);
    }
    return new VarType(ConfigValueFormat.STRING);
  }

  private static VarType parseVarType(String typeRaw, String payload)
  {
    var format = ConfigValueFormat.of(typeRaw);
    if (format == null)
    {
      // Null tells commentToType to try the next comment line.
      return null;
    }
    VarType type;
    switch (format)
    {
      case ENUMERATION:
        var enumVals = toEnumVals(payload);
        type = new EnumVarType(enumVals);
        break;
      case FILE:
        type = new FileVarType(payload);
        break;
      case KEYVALUE:
        type = toKeyValueVarType(payload);
        break;
      default:
        type = new VarType(format);
        break;
    }
    return type;
  }

  private static KeyValueVarType toKeyValueVarType(String payload)
  {
    // Payload " Name, Value" gives key Name and value Value; a missing part becomes an empty
    // string via getOrEmpty.
    var array = payload.split(",");
    String keyName = getOrEmpty(array, 0);
    String valueName = getOrEmpty(array, 1);
    return new KeyValueVarType(keyName, valueName);
  }

  private static String getOrEmpty(String[] array, int index)
  {
    if (array.length >= index + 1)
    {
      return array[index].trim();
    }
    return "";
  }

  private static List<String> toEnumVals(String payload)
  {
    // StringUtils.split drops empty tokens, so " a,,b " yields [a, b] and an empty payload an
    // empty list.
    return Arrays.stream(StringUtils.split(payload, ","))
            .map(String::trim)
            .collect(Collectors.toList());
  }

}
