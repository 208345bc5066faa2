/*
 * Wraps one node of a parsed YAML tree together with its dotted path, e.g. db.port. path(name)
 * descends only into maps and otherwise gives a wrapper around null, so chained lookups on missing
 * options never fail. Values are read as strings or as enum constants matched ignoring case.
 */
package ch.veltavan.config;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * {@link IConfig} over the objects that a YAML parser gives: maps, lists and scalar values.
 */
class YamlConfig implements IConfig
{
  /**
   * Dotted path from the root, empty at the root itself, used in error messages.
   */
  private final String path;
  private final Object node;

  YamlConfig(String path, Object node)
  {
    this.path = path;
    this.node = node;
  }

  @Override
  public Stream<String> names()
  {
    if (node instanceof Map<?, ?> map)
    {
      return map.keySet().stream().map(String::valueOf);
    }
    return Stream.empty();
  }

  @Override
  public IConfig path(String name)
  {
    String childPath = path.isEmpty() ? name : path + "." + name;
    if (node instanceof Map<?, ?> map)
    {
      Object child = map.get(name);
      // Keys the parser gave as non-strings, e.g. the Integer 8080, are still found by comparing
      // their text with the name "8080".
      if (child == null && !map.containsKey(name))
      {
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
          if (String.valueOf(entry.getKey()).equals(name))
          {
            child = entry.getValue();
            break;
          }
        }
      }
      return new YamlConfig(childPath, child);
    }
    return new YamlConfig(childPath, null);
  }

  @Override
  public boolean hasValue()
  {
    // Lists and scalars count as values; maps and absent nodes do not.
    return node != null && !(node instanceof Map<?, ?>);
  }

  @Override
  public String asString()
  {
    return hasValue() ? String.valueOf(node) : null;
  }

  @Override
  public <E extends Enum<E>> E asEnum(Class<E> enumType, E defaultValue)
  {
    String value = asString();
    if (value == null)
    {
      return defaultValue;
    }
    for (E constant : enumType.getEnumConstants())
    {
      if (constant.name().equalsIgnoreCase(value.trim()))
      {
        return constant;
      }
    }
    return defaultValue;
  }

  @Override
  public <E extends Enum<E>> void checkEnum(Class<E> enumType)
  {
    // A missing value passes; only a value that matches no constant throws.
    if (hasValue() && asEnum(enumType, null) == null)
    {
      String valid = Arrays.stream(enumType.getEnumConstants())
              .map(Enum::name)
              .collect(Collectors.joining(", "));
      throw new IllegalArgumentException(
              "Invalid value '" + asString() + "' of option '" + path + "'. Valid values are " + valid);
    }
  }

  @Override
  public String toString()
  {
    return path + "=" + node;
  }
}
