/*
 * Schema model for the users file: a single list of users under the same Users key that
 * UserSerializer writes at the root.
 */
package ch.veltavan.ivy.user.model;

import ch.veltavan.ivy.user.io.impl.UserSerializer;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ProjectUsers {
  @JsonProperty(UserSerializer.Key.USERS)
  private final List<User> users = new ArrayList<>();

  public List<User> users() {
    return users;
  }

  @Override
  public String toString() {
    return users.toString();
  }
}
