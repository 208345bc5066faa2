package ch.veltavan.ivy.config.desc;

/**
 * Helps simplifying the creation on configuration descriptions, mostly by
 * reducing genericity to adapt to openess.
 */
public class ConfigDescUtil
{
  
  /**
   * Adds one entry to the default section of this root node.
   * 
   * @param node virtual node where to add a config node.
   * @param key
   * @param desc
   * @param specs
   * @return the node added.
   */
  public static ConfigDescEntry addListEntry(ConfigNode node, String key, String desc,
          Object[] specs)
  {
    // The key also serves as name code. The display name resolves the key in the root's bundle, or
    // shows the key itself when absent.
    return node.addEntry(key, ConfigNodeType.LIST, key, desc, specs);
  }
  
  /**
   * Adds one entry to a config node.
   * 
   * @param node virtual node where to add a config node.
   * @param key
   * @param desc
   * @return the added node.
   */
  public static ConfigDescEntry addFloatEntry(ConfigNode node, String key, String desc)
  {
    // Returns null when node is an entry, since only groups accept children.
    return node.addEntry(key, ConfigNodeType.FLOAT, key, desc);
  }
  
  /**
   * Adds one entry to a config node.
   * 
   * @param node virtual node where to add a config node.
   * @param key
   * @param desc
   * @return the added node.
   */
  public static ConfigDescEntry addIntegerEntry(ConfigNode node, String key, String desc)
  {
    // Same key-as-name-code rule as the other entry helpers; null for an entry node.
    return node.addEntry(key, ConfigNodeType.INTEGER, key, desc);
  }
  
  /**
   * Adds one entry to a config node.
   * 
   * @param node virtual node where to add a config node.
   * @param key
   * @param desc
   * @return the added node.
   */
  public static ConfigDescEntry addBooleanEntry(ConfigNode node, String key, String desc)
  {
    return node.addEntry(key, ConfigNodeType.BOOLEAN, key, desc);
  }
  
  /**
   * Adds one entry to a config node.
   * 
   * @param node virtual node where to add a config node.
   * @param key
   * @param desc
   * @return the added node.
   */
  public static ConfigDescEntry addStringEntry(ConfigNode node, String key, String desc)
  {
    // Adds no argument line; use the overload with specs to attach one.
    return node.addEntry(key, ConfigNodeType.STRING, key, desc);
  }
  
  /**
   * Adds one entry to a config node.
   * 
   * @param node virtual node where to add a config node.
   * @param key
   * @param desc
   * @param specs
   * @return the added node.
   */
  public static ConfigDescEntry addStringEntry(ConfigNode node, String key, String desc,
          Object[] specs)
  {
    return node.addEntry(key, ConfigNodeType.STRING, key, desc, specs);
  }
  
  /**
   * Adds a new group to a config node.
   * 
   * @param node virtual node where to add a config node.
   * @param nameCode
   * @param desc
   * @return the added node.
   */
  public static ConfigDescGroup addGroup(ConfigNode node, String nameCode, String desc)
  {
    // Always adds a new group. A group with the same name code may already exist; getOrAddGroup
    // avoids that.
    return node.addGroup(nameCode, desc);
  }
  
  /**
   * Gets a subgroup node of a given node or adds it it not existing.
   * 
   * @param node node where to search/add a group.
   * @param nameCode subgroup name to get.
   * @param desc any description,can be <code>null</code>.
   * @return already existing group with name {@code nameCode} or this added
   *         nwe one.
   */
  public static ConfigDescGroup getOrAddGroup(ConfigNode node, String nameCode, String desc)
  {
    // Looks only at direct children and compares name codes, not translated names. The first match
    // wins.
    ConfigDescGroup group = node.getGroup(nameCode);
    if (group != null)
    {
      return group;
    }
    // Returns null if node is an entry, since nothing can be added there.
    return ConfigDescUtil.addGroup(node, nameCode, desc);
  }
}
