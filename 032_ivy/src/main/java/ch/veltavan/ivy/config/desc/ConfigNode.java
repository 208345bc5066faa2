package ch.veltavan.ivy.config.desc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Abstract node in a configuration tree.
 * A node child is either a single
 * varible entry with a key defining a group or a member variable of the group.
 */
public abstract class ConfigNode extends ArrayList<ConfigNode>
{
  
  /** root node in a pre-pimpl style. */
  private ConfigDesc rootNode;
  
  /** is this root node or subgroup node */
  private boolean group = true;
  
  /** the key to the name of this node */
  private String displayNameCode;
  
  /** the key to the description of this node */
  private String displayDescriptionCode;
  
  /**
   * Hidden canonical constructor to initialize instane variables.
   * 
   * @param configDesc an internationalizing configuration description instance.
   * @param isGroup is this division a subgroup (or decision)
   * @param nameCode a display name key this configuration entry
   * @param descCode a display description key for this configuration entry
   */
  ConfigNode(ConfigDesc configDesc, boolean isGroup, String nameCode, String descCode)
  {
    // Groups start with capacity 10 for their children. Entries start at 0 because they never get
    // children.
    super(isGroup ? 10 : 0);
    rootNode = configDesc;
    group = isGroup;
    displayNameCode = nameCode;
    displayDescriptionCode = descCode;
  }

  /**
   * Creates a group node without root node.
   * 
   * @param nameCode a display name key
   * @param descCode a display description key
   */
  ConfigNode(String nameCode, String descCode)
  {
    // Used for the ConfigDesc root. Its stored root is null and getRoot is overridden there to
    // return itself.
    this(null, true, nameCode, descCode);
  }
  
  /**
   * Creates a new descriptor representing a group
   * @param desc i18n key to access the display description
   * @param nameCode i18n key to access the name translations
   * @return new created subnode, or null if this node is no group
   */
  public ConfigDescGroup addGroup(String nameCode, String desc)
  {
    // An entry returns null here instead of throwing, so callers must check the result.
    if (isGroup())
    {
      // The new group shares this node's root, so all nodes of one tree resolve names through the
      // same bundle cache.
      ConfigDescGroup newGroup = new ConfigDescGroup(getRoot(), nameCode, desc);
      add(newGroup);
      return newGroup;
    }
    return null;
  }

  /**
   * Creates a new descriptor representing an entry.
   * @param key a java key string so access a configuration over a ivy java configuration value provider service.
   * @param type
   *          see {@link ConfigDescEntry#getType()}
   * @param nameCode an i18n key to access the name translations
   * @param desc an i18n key to access the display description
   * @return new created subnode
   */
  public ConfigDescEntry addEntry(String key, ConfigNodeType type, String nameCode, String desc)
  {
    // The entry gets neither subtype nor argument line.
    return addEntry(key, type, null, nameCode, desc, null);
  }

  /**
   * Creates a new descriptor representing an entry.
   * @param key a java key string so access a configuration over a ivy java configuration value provider service.
   * @param type
   *          see {@link ConfigDescEntry#getType()}
   * @param subType
   *          see {@link ConfigDescEntry#getSubType()}
   * @param nameCode
   *          see {@link #getDisplayName(Locale)}
   * @param descr
   *          see {@link #getDisplayDescription(Locale)}
   * @return new created subnode
   */
  public ConfigDescEntry addEntry(String key, ConfigNodeType type, Object subType, String nameCode,
          String descr)
  {
    return addEntry(key, type, subType, nameCode, descr, null);
  }

  /**
   * Creates a new descriptor representing an entry.
   * @param key a java key string so access a configuration over a ivy java configuration value provider service.
   * @param type
   *          see {@link ConfigDescEntry#getType()}
   * @param nameCode
   *          see {@link #getDisplayName(Locale)}
   * @param descr
   *          see {@link #getDisplayDescription(Locale)}
   * @param additionalArgumentLine the arguments for a entry type, for
   *          instanceee options for a ENUMERATION
   * @return new created subnode
   */
  public ConfigDescEntry addEntry(String key, ConfigNodeType type, String nameCode, String descr,
          Object[] additionalArgumentLine)
  {
    return addEntry(key, type, null, nameCode, descr, additionalArgumentLine);
  }

  /**
   * Creates a new descriptor representing an entry.
   * @param key a java key string so access a configuration over a ivy java configuration value provider service.
   * @param type
   *          see {@link ConfigDescEntry#getType()}
   * @param subType
   *          see {@link ConfigDescEntry#getSubType()}
   * @param nameCode
   *          see {@link #getDisplayName(Locale)}
   * @param descr
   *          see {@link #getDisplayDescription(Locale)}
   * @param additionalArgumentLine the arguments for a entry type, for
   *          instanceee options for a ENUMERATION
   * @return new created subnode, or null if this node is no group
   */
  public ConfigDescEntry addEntry(String key, ConfigNodeType type, Object subType, String nameCode,
          String descr, Object[] additionalArgumentLine)
  {
    // Checked before the group test, so a null name code throws even on an entry, where the result
    // would otherwise be null.
    if (nameCode == null)
    {
      throw new NullPointerException();
    }
    if (isGroup())
    {
      ConfigDescEntry entry = new ConfigDescEntry(getRoot(), key, type, subType, nameCode, descr,
              additionalArgumentLine);
      add(entry);
      return entry;
    }
    return null;
  }

  /**
   * Gets displayname of this node regarding to a language.
   * 
   * @param language
   * @return this node's name.
   */
  public String getDisplayName(Locale language)
  {
    // Resolves through the root. A missing key or a null language returns the name code itself.
    return getRoot().getResource(displayNameCode, language);
  }

  /**
   * Sets new display name. Never {@code null} allowed.
   * 
   * @param nameCode
   */
  public void setDisplayNameCode(String nameCode)
  {
    // A group's name code must stay non-null because getGroup calls equals on it.
    if (nameCode == null)
    {
      throw new NullPointerException();
    }
    displayNameCode = nameCode;
  }

  /**
   * Gets description of this node in a language.
   * 
   * @param language
   * @return this node's description.
   */
  public String getDisplayDescription(Locale language)
  {
    return getRoot().getResource(displayDescriptionCode, language);
  }
  
  /**
   * Checks if this node is a configuration subgroup (<code>true</code>)
   * of or a configuration entry (<code>false</code>)
   * @return <code>true</code> if this node is a configuration group subnode and not an entry, else false.
   */
  public boolean isGroup()
  {
    return group;
  }
  
  /**
   * Shorthand for <code>!isGroup()</code>.
   * @return <code>false</code> if this node is a configuration subgroup,
   *         otherwise true.
   */
  public boolean isEntry()
  {
    return !isGroup();
  }
  
  /**
   * retrives the root node this element.
   * @return the root node
   */
  public ConfigDesc getRoot()
  {
    return rootNode;
  }
  
  /** 
   * Interface to query, wether {@code obj} is the same object.
   * @see Object#equals(Object)
   * @return <code>true</code> if and only if the argument represents the same
   *          object like this instance, otherwise false.
   */
  @Override
  public boolean equals(Object obj)
  {
    // Identity only. ArrayList equality would compare children, making distinct nodes with equal
    // children interchangeable in contains, indexOf and remove.
    if (this == obj)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Searches for entries beneath this node. This method is used in
   * conjunction to access the configuration entry descriptions.
   * 
   * @return all key of the keys of a group.
   */
  public List<String> getEntryKeys()
  {
    // Depth first, in child order. Nested groups are flattened, so keys of all entries at any
    // depth end up in one list.
    LinkedList<String> entryList = new LinkedList<String>();
    for (ConfigNode node : this)
    {
      // Null children are skipped. A node added to itself is skipped too, which keeps the
      // recursion from looping on that node.
      if ((node != null) && (node != this))
      {
        if (node.isGroup())
        {
          entryList.addAll(node.getEntryKeys());
        }
        else if (node.isEntry())
        {
          // Among the node kinds in this package, only ConfigDescEntry is built with isGroup
          // false, which this cast relies on.
          entryList.add(((ConfigDescEntry)node).getKey());
        }
      }
    }
    return entryList;
  }
  
  /**
   * gets the name of this Node
   * @return name of this node
   */
  private Object getName()
  {
    return displayNameCode;
  }
  
  /**
   * Interface to query evaluatable string representation.
   * 
   * @return the display name code of this node
   */
  @Override
  public String toString()
  {
    return this.displayNameCode;
  }
  
  /**
   * Initialises the descriptions of a config node.
   * @param _displayDescriptionCode description code regarding to the language
   */
  public void setDisplayDescriptionCode(String _displayDescriptionCode)
  {
    // No null check here, unlike setDisplayNameCode. A null code is passed on as the lookup key.
    displayDescriptionCode = _displayDescriptionCode;
  }
  
  /**
   * returns the subgroup specified by groupName
   * @param groupName name of the group
   * @return the subgroup specified by groupName
   */
  public ConfigDescGroup getGroup(String groupName)
  {
    for (ConfigNode actGroup : this)
    {
      // Compares the raw name code, case-sensitive and exact. A null groupName never matches.
      // Returns the first matching group.
      if ((actGroup instanceof ConfigDescGroup) && (actGroup.getName().equals(groupName)))
      {
        return (ConfigDescGroup)actGroup;
      }
    }
    return null;
  }
}
