package ch.veltavan.ivy.config.desc;

/**
 * <p/> This is one entry representing an entry in any configuration node tree.
 * This description knows about its basic entry type and optional additional
 * parameters regarding to ist type, for example assuming the following
 * configuration properties: <br>
 * &nbsp; CUT=3 <code>ConfigDescEntry</code>
 * named CUT would have element type <code>INTEGER</code> and subtype
 * <code>null</code> for example.
 */
public class ConfigDescEntry extends ConfigNode
{
  private static final long serialVersionUID = -8868283465432972537L;

  /** an "unique" identifying key of a configuration entry */
  private String key;
  
  /** the type of this config entry */
  private ConfigNodeType type;
  
  /**
   * additional type information regarding to the node type, if it signals a
   * wrapper type using only this field is not not enough, the args field
   * holds any array to access additional wrapper information.
   */
  private Object subType;
  
  /** arguments list */
  private Object[] args;
  
  /**
   * Optional key to retreive a user defined description for any configuration
   * entry.
   */
  public static final String USER_DEFINED_ENTRY_DESC = "user.defined.entry.desc";
  
  /**
   * Optional key to retreive any user defined value of a configuration entry.
   */
  public static final String USER_DEFINED_SUB_TYPE = "user.defined";

  /**
   * Creates a new entry in a config description tree. It describes itself
   *
   * @param root root node for retrieving resource for i88n supported
   *          configuration description files.
   *@param eKey a configuration entry wrapper which encapsulates the key string
   *          to reference this entry
   * @param eType a configuration entry wrapper type of this entry, see
   *          {@link ConfigNodeType}.
   *@param eSubType a configuration entry subype linked to a configuration entry type
   *          {@link ConfigNodeType}.
   * @param nameCode a display name custom key for this configuration entry
   * @param descrCode a display description custom key for this configuration entry
   * @param additionalArgs a parameter array to plug in additional information
   *          describing this entry in a configuration view
   * @throws NullPointerException thrown on {@code null} name code or key
   */
  ConfigDescEntry(ConfigDesc root, String eKey, ConfigNodeType eType, Object eSubType,
          String nameCode, String descrCode, Object[] additionalArgs)
  {
    // An entry is never a group. addGroup and addEntry on it return null, so it has no children.
    super(root, false, nameCode, descrCode);
    // Checked after the super call, so a null name code or key fails construction after the fields
    // above are set. addEntry already rejects a null name code earlier.
    if ((nameCode == null) || (eKey == null))
    {
      throw new NullPointerException();
    }
    key = eKey;
    type = eType;
    subType = eSubType;
    // The array is stored as passed, not copied. getArgs returns this same instance.
    args = additionalArgs;
  }

  /**
   * Gets the subType field of this descriptor, which can be any object type
   * 
   * @return the subType field of this descriptor, asociated with a type
   * @see #getType()
   * @see ConfigNodeType
   */
  public Object getSubType()
  {
    // For wrapper types this alone may not suffice, and args carries the extra information.
    return subType;
  }
  
  /**
   * Gets the type field of this descriptor, which describes the type of element
   * 
   * @return the type field of this descriptor, asociated with a type
   * @see ConfigNodeType
   */
  public ConfigNodeType getType()
  {
    return type;
  }
  
  /**
   * Gets the additional argument line of this descriptor
   * 
   * @return the additional argument line of the type field
   */
  public Object[] getArgs()
  {
    return args;
  }
  
  /**
   * Gets the key field of this descriptor, which describes the key line of this
   * description
   * 
   * @return the key field of this descriptor.
   */
  public String getKey()
  {
    return key;
  }
  
  /**
   * Sets new key
   * @param _key the new key
   */
  public void setKey(String _key)
  {
    // Changes the key that getEntryKeys reports for this entry. Unlike the constructor, this takes
    // null.
    key = _key;
  }

  /**
   * Interface to query evaluatable string representation.
   * 
   * @return a prefix followed by the display name code of this node
   */
  @Override
  public String toString()
  {
    return "ConfigDescEntry: "+super.toString();
  }

}
