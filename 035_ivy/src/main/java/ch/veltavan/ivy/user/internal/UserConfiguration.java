/*
 * Holds one users configuration as an in-memory JAXB tree, exposes its users as wrapper objects
 * and persists through the provider's shared serializer. Either load or initDefaultModel must run
 * before any other method, because until then the tree is null. Every mutation calls setChanged so
 * the framework sees unsaved changes. A UserImplCache hands out wrappers for stored users and is
 * cleared whenever the tree is replaced. Export and import move the tree to and from a file, and
 * import conflicts are found with the same trimmed name check that guards adding.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.InvalidUsernameException;
import ch.veltavan.ivy.user.internal.model.ObjectFactory;
import ch.veltavan.ivy.user.internal.model.User;
import ch.veltavan.ivy.user.internal.model.UserConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

public class UserConfiguration extends AbstractSavableResourceDataModel implements IUserConfiguration
{

  private final UserConfigurationManager userConfigurationManager;
  private UserConfig data;
  private final UserImplCache userImplCache;

  /**
   * @param storage the data storage
   * @param manager the dataModelProvider which is responsible
   */
  protected UserConfiguration(IDataModelStorage storage, UserConfigurationManager manager)
  {
    super(storage, manager);
    this.userConfigurationManager = manager;
    this.userImplCache = new UserImplCache(this);
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    try
    {
      this.data = unmarshall(in);
      // Wrappers built for the old tree would point at objects no longer in data, so the cache is
      // dropped.
      this.userImplCache.clearCache();
    }
    catch (JAXBException e)
    {
      throw new ResourceDataModelException(e);
    }
  }

  @Override
  public void write(OutputStream out) throws IOException,
          ResourceDataModelException
  {
    try
    {
      marshall(out, this.data);
    }
    catch (JAXBException ex)
    {
      throw new ResourceDataModelException("Could not save user configuration", ex);
    }
  }

  public void initDefaultModel()
  {
    this.data = this.userConfigurationManager.getObjectFactory().createUserConfig();
    this.userImplCache.clearCache();
  }

  @Override
  public void addUser(IUser user) throws InvalidUsernameException
  {
    if (this.checkUsernameExists(user.getUsername()))
    {
      throw new InvalidUsernameException("A user with the username '" + user.getUsername()
              + "' is already present in this configuration");
    }
    // The cast means only UserImpl instances are accepted; the User object it holds is what joins
    // the stored list.
    this.data.getUsers().add(((UserImpl) user).getData());
    this.setChanged(null);
  }

  @Override
  public IUser addUser(String username) throws InvalidUsernameException
  {
    if (this.checkUsernameExists(username))
    {
      throw new InvalidUsernameException("A user with the username '" + username
              + "' is already present in this configuration");
    }
    User user = this.userConfigurationManager.getObjectFactory().createUser();
    user.setUsername(username);
    data.getUsers().add(user);
    this.setChanged(null);
    return userImplCache.getUserImpl(user);
  }

  @Override
  public boolean checkUsernameExists(String username)
  {
    // Both sides are trimmed, so " bob" and "bob" count as the same name; a null username throws a
    // NullPointerException here.
    username = username.trim();

    for (User user : data.getUsers())
    {
      if (user.getUsername().trim().equals(username))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public Set<IUser> getUsers()
  {
    // The set is built fresh on each call, so changing it does not touch the stored list;
    // duplicates are dropped according to the wrappers' equals.
    HashSet<IUser> result = new HashSet<IUser>();
    for (User user : data.getUsers())
    {
      result.add(userImplCache.getUserImpl(user));
    }
    return result;
  }

  @Override
  public void removeUser(IUser user)
  {
    // The same cast as in addUser applies, and nothing is marked changed when the user was not in
    // the list.
    boolean removed = data.getUsers().remove(((UserImpl) user).getData());
    if (removed)
    {
      this.setChanged(null);
    }
  }

  @Override
  public IUser removeUser(String username)
  {
    // Unlike checkUsernameExists, this lookup is exact and untrimmed, so removing " bob" finds
    // nothing when "bob" is stored, and null is returned.
    User user = findUser(username);
    if (null == user)
    {
      return null;
    }
    boolean removed = data.getUsers().remove(user);
    if (removed)
    {
      this.setChanged(null);
      return this.userImplCache.getUserImpl(user);
    }
    return null;
  }

  @Override
  public void sortUsersByUsername()
  {
    // The comparison ignores case, so "alice" sorts before "Bob". The configuration is marked
    // changed even when the order was already sorted.
    Collections.sort(data.getUsers(), (u1, u2) -> u1.getUsername().compareToIgnoreCase(u2.getUsername()));
    this.setChanged(null);
  }

  /**
   * Lets a changed user report itself, passing that user as the changed object rather than the
   * null used by bulk operations.
   */
  void userChanged(IUser changedObject)
  {
    this.setChanged(changedObject);
  }

  ObjectFactory getObjectFactory()
  {
    return this.userConfigurationManager.getObjectFactory();
  }

  private User findUser(String username)
  {
    for (User user : data.getUsers())
    {
      if (user.getUsername().equals(username))
      {
        return user;
      }
    }
    return null;
  }

  private UserConfig unmarshall(InputStream is) throws JAXBException
  {
    return userConfigurationManager.serializer().load(is);
  }

  void marshall(OutputStream out, UserConfig config) throws JAXBException
  {
    userConfigurationManager.serializer().save(config, out);
  }
  
  @Override
  public void exportConfiguration(Path exportFile) throws Exception
  {
    // Files.newOutputStream creates the file or truncates an existing one, and try-with-resources
    // closes the stream even if marshalling fails.
    try (OutputStream out = Files.newOutputStream(exportFile))
    {
      marshall(out, data);
    }
  }

  @Override
  public int importConfiguration(Path importFile) throws Exception
  {
    // Each imported user replaces any existing one with the same name, compared trimmed. The
    // returned count includes replaced users, and the configuration is marked changed even when
    // the file holds no users.
    int counter = 0;
    try (InputStream in = Files.newInputStream(importFile))
    {
      UserConfig importConfig = unmarshall(in);
      for (User user : importConfig.getUsers())
      {
        String name = user.getUsername().trim();
        this.data.getUsers().removeIf(existing -> existing.getUsername().trim().equals(name));
        this.data.getUsers().add(user);
        counter++;
      }
      this.setChanged(null);
      return counter;
    }
    catch (JAXBException ex)
    {
      throw new Exception("Cannot parse or read file for import validation", ex); //$NON-NLS-1$
    }
  }
  
  @Override
  public List<String> getImportConflicts(Path importFile) throws Exception
  {
    List<String> conflictedUsernames = new ArrayList<>();
    // Uses the trimmed check that guards addUser but reports each name as written in the file. A
    // conflicting name that occurs twice in the file is listed twice.
    try (InputStream in = Files.newInputStream(importFile))
    {
      UserConfig importConfig = unmarshall(in);
      for (User user : importConfig.getUsers())
      {
        if (this.checkUsernameExists(user.getUsername()))
        {
          conflictedUsernames.add(user.getUsername());
        }
      }
      return conflictedUsernames;
    }
    catch (JAXBException ex)
    {
      throw new Exception("Cannot parse or read file for import validation", ex); //$NON-NLS-1$
    }
  }

}
