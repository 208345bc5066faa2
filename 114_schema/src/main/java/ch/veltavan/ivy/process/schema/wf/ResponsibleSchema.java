package ch.veltavan.ivy.process.schema.wf;

import java.util.List;

/**
 * Defines the responsible of the associated element.
 */
public class ResponsibleSchema
{
  /**
   * The type of the responsible.
   */
  public ResponsibleTypeSchema type;
  /**
   * The script to calculate the responsible.
   * The script must be of the defined type.
   */
  public String script;
  /**
   * A comma separated list of roles.
   * To specify a role, enter the role name.
   * To specify multiple roles, separate the role names with a comma.
   * To specify a role hierarchy, separate the role names with '->'.
   */
  public List<String> roles;
}
