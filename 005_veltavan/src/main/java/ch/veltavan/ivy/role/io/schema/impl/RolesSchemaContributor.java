/*
 * Ties the roles config file to ProjectRoles as its schema class, reusing the file descriptor that
 * RolesSerializer defines.
 */
package ch.veltavan.ivy.role.io.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.role.io.impl.RolesSerializer;
import ch.veltavan.ivy.role.model.ProjectRoles;

public class RolesSchemaContributor implements SchemaContributor
{

  @Override
  public YamlFile yaml()
  {
    return RolesSerializer.ROLES_YAML;
  }

  @Override
  public Class<?> schema()
  {
    return ProjectRoles.class;
  }

}
