/*
 * Lower-case property names for the four Role fields, distinct from the capitalized YAML keys.
 */
package ch.veltavan.ivy.role.model;

public interface RoleKey
{
  String ID = "id";

  String DISPLAY_NAME = "displayName";

  String PARENT = "parent";

  String MEMBERS = "members";

}
