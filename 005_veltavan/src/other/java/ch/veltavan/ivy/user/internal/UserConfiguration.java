/*
 * Keeps a project's user list in memory and converts it to and from YAML through UserIO. UserImpl
 * wrappers are created on demand over the stored User records. Edits through those wrappers change
 * the shared records directly and report back through userChanged. Every mutation marks the model
 * changed via setChanged.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.InvalidUsernameException;
import ch.veltavan.ivy.user.io.UserIO;
import ch.veltavan.ivy.user.model.ProjectUsers;
import ch.veltavan.ivy.user.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Contain the configuration of all configured users.
 */
public class UserConfiguration extends AbstractSavableResourceDataModel implements IUserConfiguration
{
  private final ProjectUsers state = new ProjectUsers();

  protected UserConfiguration(IDataModelStorage storage, UserConfigurationManager manager) {
    super(storage, manager);
  }
  
  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    try (var bos = new ByteArrayOutputStream())
    {
      // Reads the whole stream into memory and decodes it as UTF-8 before parsing.
      in.transferTo(bos);
      var yaml = new String(bos.toByteArray(), StandardCharsets.UTF_8);
      List<User> users = UserIO.read(yaml);
      // Clears and refills the existing list instead of replacing it, so a list previously
      // obtained from users() sees the loaded content.
      state.users().clear();
      state.users().addAll(users);
    }
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    var yaml = UserIO.write(state.users());
    try (var bis = new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)))
    {
      bis.transferTo(out);
    }
  }

  @Override
  public void addUser(IUser u) throws InvalidUsernameException
  {
    if (checkUsernameExists(u.getUsername()))
    {
      throw new InvalidUsernameException("A user with the username '"+u.getUsername()+"' is already present in this configuration");
    }
    // The given user must be a UserImpl, otherwise the cast throws ClassCastException; only its
    // underlying record is stored.
    state.users().add(((UserImpl)u).getData());
    setChanged(null);
  }

  @Override
  public IUser addUser(String username) throws InvalidUsernameException
  {
    if (checkUsernameExists(username))
    {
      throw new InvalidUsernameException("A user with the username '"+username+"' is already present in this configuration");
    }
    var user = new User(username);
    state.users().add(user);
    setChanged(null);
    return new UserImpl(this, user);
  }

  @Override
  public boolean checkUsernameExists(String username)
  {
    // Both sides are trimmed, so " anna " matches a stored "anna". A null argument, or a stored
    // null name, throws NullPointerException.
    var trimmed = username.trim();
    return state.users().stream()
            .map(User::name)
            .map(String::trim)
            .anyMatch(u -> Objects.equals(u, trimmed));
  }

  @Override
  public Set<IUser> getUsers()
  {
    // Each call returns new wrappers. UserImpl does not override equals, so set membership is by
    // identity, while changes made through any wrapper land in the same record.
    return state.users().stream()
            .map(u -> new UserImpl(this, u))
            .collect(Collectors.toSet());
  }

  @Override
  public List<User> users()
  {
    return state.users();
  }

  @Override
  public void users(List<User> users)
  {
    // Skips the copy when given the stored list itself, because clearing it first would leave
    // nothing to add back.
    if (users != this.state.users())
    {
      this.state.users().clear();
      this.state.users().addAll(users);
    }
    this.setChanged(users);
  }

  @Override
  public void removeUser(IUser u)
  {
    removeUser(u.getUsername());
  }

  @Override
  public IUser removeUser(String username)
  {
    // Matches the name exactly, without the trimming used by checkUsernameExists; returns null
    // when nothing matched.
    var user = findUser(username);
    user.ifPresent(u -> {
      state.users().remove(u);
      setChanged(null);
    });
    return user.map(u -> (IUser)new UserImpl(this, u)).orElse(null);
  }

  void userChanged(IUser changedObject)
  {
    this.setChanged(changedObject);
  }

  private Optional<User> findUser(String username)
  {
    return state.users().stream()
            .filter(u -> Objects.equals(u.name(), username))
            .findFirst();
  }
}
