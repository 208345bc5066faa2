/*
 * Lowercase user field names, separate from the capitalized YAML keys in UserSerializer.Key.
 */
package ch.veltavan.ivy.user.model;

public interface UserKey {
  String NAME = "name";
  String PASSWORD = "password";
  String FULLNAME = "fullName";
  String MAIL = "emailAddress";
  String ROLES = "roles";
  String PROPERTIES = "properties";
}
