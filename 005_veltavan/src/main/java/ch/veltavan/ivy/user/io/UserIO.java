/*
 * Static entry points that turn a list of users into YAML text and back, handing both directions
 * to UserSerializer.
 */
package ch.veltavan.ivy.user.io;

import ch.veltavan.ivy.user.io.impl.UserSerializer;
import ch.veltavan.ivy.user.model.User;

import java.io.IOException;
import java.util.List;

public class UserIO {

  public static String write(List<User> users) throws IOException  {
    return UserSerializer.serialize(users);
  }

  public static List<User> read(String yaml) {
    return UserSerializer.deserialize(yaml);
  }
}
