/*
 * Works out the value type of a YAML scalar entry for configuration metadata. A "[type: payload]"
 * comment line takes precedence, then a key name that looks like a password, then the scalar's
 * YAML tag and content. Comment payloads are parsed into enum values, key/value names or a file
 * path.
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

public class VarTypeParser {

  /**
   * "[enum: a, b]" yields group 1 "enum" and group 2 " a, b". The type name allows letters only,
   * except "string:dynamic", so "[string:dynamic]" yields EXPRESSION.
   */
  private static Pattern FORMAT_INFO = Pattern.compile("^\\s*\\[(string:dynamic|[a-zA-Z]+):?(.*)\\]\\s*");

  /**
   * With an empty key the key-name step never matches, since "" contains neither "secret" nor
   * "password".
   */
  public static VarType toType(ScalarNode scalarNode, List<String> comments) {
    return toType("", scalarNode, comments);
  }

  public static VarType toType(String key, ScalarNode scalarNode, List<String> comments) {
    return commentToType(comments)
            .or(() -> keyType(key))
            .orElseGet(() -> valueType(scalarNode));
  }

  /**
   * Only the first comment line that matches and names a known format counts; a line like "[foo:
   * x]" matches the pattern but yields null and is skipped, so a later valid line still applies.
   */
  public static Optional<VarType> commentToType(List<String> comments) {
    return comments.stream()
            .map(line -> FORMAT_INFO.matcher(line))
            .filter(Matcher::matches)
            .map((matcher) -> {
              var typeRaw = matcher.group(1);
              var extension = matcher.group(2);
              return parseVarType(typeRaw, extension);
            }).filter(Objects::nonNull)
            .findFirst();
  }

  private static Optional<VarType> keyType(String key) {
    if (PasswordEncrypter.isPasswordKey(key)) {
      return Optional.of(new VarType(ConfigValueFormat.PASSWORD));
    }
    return Optional.empty();
  }

  /**
   * Strings carrying an expression marker become PASSWORD when they start with "${decrypt:",
   * otherwise an ExpressionVarType holding the raw value; integers become NUMBER, booleans
   * BOOLEAN, and every other tag, floats included, falls back to STRING.
   */
  private static VarType valueType(ScalarNode scalarNode) {
    var tag = scalarNode.getTag();
    if (Tag.STR.equals(tag)) {
      String value = scalarNode.getValue();
      if (ExpressionMarker.isPresent(value)) {
        if (PasswordEncrypter.isPassword(value)) {
          return new VarType(ConfigValueFormat.PASSWORD);
        }
        return new ExpressionVarType(value);
      }
      return new VarType(ConfigValueFormat.STRING);
    } else if (Tag.INT.equals(tag)) {
      // do not (yet) parse daytime
      return new VarType(ConfigValueFormat.NUMBER);
    } else if (Tag.BOOL.equals(tag)) {
      return new VarType(ConfigValueFormat.BOOLEAN);
    } else {
      return new VarType(ConfigValueFormat.STRING);
    }
  }

  /**
   * Returns null for a type name that ConfigValueFormat does not know, which commentToType then
   * filters out; formats that take no payload keep the plain VarType.
   */
  private static VarType parseVarType(String typeRaw, String payload) {
    var format = ConfigValueFormat.of(typeRaw);
    if (format == null) {
      return null;
    }
    VarType type = new VarType(format);
    switch (format) {
      case ENUMERATION:
        // [enum: key1, key2]
        List<String> enumVals = toEnumVals(payload);
        type = new EnumVarType(enumVals); // could be auto detected as 'String' as well
        break;
      case KEYVALUE:
        type = toKeyValueVarType(payload);
        break;
      // The payload is passed untrimmed, so "[file: /a.jpeg]" yields " /a.jpeg" with its leading
      // space.
      case FILE:
        // [file:/app-data/myLogo.jpeg]
        type = new FileVarType(payload);
        break;
      case LIST:
      case BOOLEAN:
      case DAYTIME:
      case EXPRESSION:
      case NUMBER:
      case PASSWORD:
      case STRING:
        break; // default case
    }
    return type;
  }

  /**
   * "[keyvalue: name, value]" yields key "name" and value "value"; a missing second part becomes
   * "", and any parts after the second are ignored.
   */
  private static KeyValueVarType toKeyValueVarType(String payload) {
    var array = payload.split(",");
    var keyName = getOrEmpty(array, 0);
    var valueName = getOrEmpty(array, 1);
    return new KeyValueVarType(keyName, valueName);
  }

  /**
   * The index is in range when the array has at least index + 1 elements; e.g. a one-element array
   * gives "" for index 1.
   */
  private static String getOrEmpty(String[] array, int index) {
    if (array.length >= index + 1) {
      return array[index].trim();
    }
    return "";
  }

  /**
   * StringUtils.split treats runs of commas as one separator and drops empty ends, so "a,,b" gives
   * [a, b] and an empty payload gives an empty list; each entry is then trimmed.
   */
  private static List<String> toEnumVals(String payload) {
    // split on ','
    var splitOnComma = StringUtils.split(payload, ",");
    var trimmed = Arrays.stream(splitOnComma).map(String::trim);
    return trimmed.collect(Collectors.toList());
  }
}
