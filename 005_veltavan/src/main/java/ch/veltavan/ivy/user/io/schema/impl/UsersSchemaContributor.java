/*
 * Registers the users YAML file with the schema mechanism, pairing the USERS_YAML location that
 * UserSerializer uses with ProjectUsers as the class describing its content.
 */
package ch.veltavan.ivy.user.io.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.user.io.impl.UserSerializer;
import ch.veltavan.ivy.user.model.ProjectUsers;

public class UsersSchemaContributor implements SchemaContributor {
  @Override
  public YamlFile yaml() {
    return UserSerializer.USERS_YAML;
  }

  @Override
  public Class<?> schema() {
    return ProjectUsers.class;
  }
}
