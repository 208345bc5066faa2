package ch.veltavan.config;

import java.util.stream.Stream;

/**
 * A node of a configuration tree read from a YAML file: a map of named child nodes, a value, or
 * nothing (a path that the file does not hold).
 */
public interface IConfig
{
  /**
   * @return the names of the child nodes; empty if this node is no map
   */
  Stream<String> names();

  /**
   * @param name name of a child node
   * @return the child node; a node without value if there is no such child
   */
  IConfig path(String name);

  /**
   * @return whether this node holds a value (not a map and not missing)
   */
  boolean hasValue();

  /**
   * @return the value as text; null if this node holds no value
   */
  String asString();

  /**
   * @param enumType the enumeration the value names a constant of (case is ignored)
   * @param defaultValue returned if there is no value or it names no constant
   * @return the constant the value names
   */
  <E extends Enum<E>> E asEnum(Class<E> enumType, E defaultValue);

  /**
   * @param enumType the enumeration the value must name a constant of (case is ignored)
   * @throws IllegalArgumentException if there is a value that names no constant
   */
  <E extends Enum<E>> void checkEnum(Class<E> enumType);
}
