/*
 * Holds the three results of reading a variables document: the variable list, the key list and the
 * root tree node.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

import java.util.List;

/**
 * POJO to read a {@link ProjectVarConfig} from {@link YamlDoc}
 */
public class ProjectVariables
{
  private final List<ProjectVar> vars;
  private final List<ProjectKey> keys;
  private final ProjectVarNode rootNode;

  public ProjectVariables()
  {
    // Empty, immutable lists and no root node.
    this(List.of(), List.of(), null);
  }

  public ProjectVariables(List<ProjectVar> vars, List<ProjectKey> keys, ProjectVarNode rootNode)
  {
    this.vars = vars;
    this.keys = keys;
    this.rootNode = rootNode;
  }

  public List<ProjectVar> vars()
  {
    return vars;
  }

  public List<ProjectKey> keys()
  {
    return keys;
  }

  public ProjectVarNode rootNode()
  {
    return rootNode;
  }
}
