package ch.veltavan.ivy.config.desc;

/**
 * This class descibes a group node, just grouping any configuration values.
 */
public class ConfigDescGroup extends ConfigNode
{

  private static final long serialVersionUID = -402733214938313479L;

  /**
   * Creates a subgroup description in a config description tree.
   * @param root any configuration description tree.
   * @param nameCode a display name custom key for this configuration group. If
   *          non i18n tree is chosen this string might be evaluated for
   *          displaying.
   * @param descrCode a description code for this configuration group
   * @throws NullPointerException thrown on {@code null} name code
   */
  ConfigDescGroup(ConfigDesc root, String nameCode, String descrCode)
  {
    // Always built as a group, so it can take child groups and entries. Its list starts with
    // capacity 10.
    super(root, true, nameCode, descrCode);
    // Rejected because getGroup calls equals on the name code of every group child.
    if (nameCode == null)
    {
      throw new NullPointerException();
    }
  }

  /**
   * Interface to query evaluatable string representation.
   * 
   * @return a prefix followed by the display name code of this node
   */
  @Override
  public String toString()
  {
    return "ConfigDescGroup: "+super.toString();
  }
}
