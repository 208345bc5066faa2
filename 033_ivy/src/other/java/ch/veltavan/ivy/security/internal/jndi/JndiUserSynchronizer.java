/*
 * Mirrors users from a directory server into the internal security system. A run first loads the
 * stored non-system users as deletion candidates, then searches the directory for users to import.
 * For each search result it updates the matching internal user (found by directory name, else by
 * user name) or imports a new one, and removes a matched user from the candidates. Candidates
 * still left at the end are deleted if their directory entry is gone or out of the import scope.
 * Role mappings are reconciled per user, counts go into a UserUpdateStatistic, and the publisher
 * receives log messages and one final UpdateEvent per run.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.User;
import ch.veltavan.ivy.security.internal.jndi.dircontext.IDirContextAccess;
import ch.veltavan.ivy.security.internal.jndi.synch.SynchronizationEventPublisher;
import ch.veltavan.ivy.security.synch.SynchronizationListener;
import ch.veltavan.ivy.security.synch.UpdateEvent;
import ch.veltavan.naming.JndiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

/**
* Synchronize all users in the securitysystem from jndi datasource 
*/
@SuppressWarnings("synthetic-access")
class JndiUserSynchronizer
{
  /**
   * Directory-side security system; supplies configuration values, transactions, user lookups and
   * directory contexts for every step.
   */
  private JndiSecuritySystem externalSecuritySystem;
  /**
   * Receives user deletions and answers whether this node is the cluster master.
   */
  private IInternalSecuritySystem internalSecuritySystem;
  /**
   * Set by stop() and read by checkStopped(); both are synchronized so the flag is seen across
   * threads. Once set, every later checkStopped() call throws, in this run and in any later run of
   * this instance.
   */
  private boolean isStopped = false;
  /**
   * Thread executing synchronizeUsers, or null outside a run; isInUserSynchronizationThread
   * compares the calling thread against it.
   */
  private Thread currentSynchronizationThread;
  /**
   * Holds the listeners and receives every log line and the final UpdateEvent of a run.
   */
  private SynchronizationEventPublisher publisher;
 
  /**
   * Constructor
   * @param externalSecuritySystem security system, whose jndi users should be synchronized to
   * @param internalSecuritySystem Internal security system cache.
   *        Real internal system (delegate) is the security system, into which the jndi users are synchronized.
   */
  public JndiUserSynchronizer(JndiSecuritySystem externalSecuritySystem, IInternalSecuritySystem internalSecuritySystem)
  {
    this.externalSecuritySystem = externalSecuritySystem;    
    this.internalSecuritySystem = internalSecuritySystem;
    this.publisher = new SynchronizationEventPublisher();     
  }
  
  void addListener(SynchronizationListener listener)
  {
    publisher.addListener(listener);
  }
  
  void removeListener(SynchronizationListener listener)
  {
    publisher.removeListener(listener);
  }
  
  /**
   * Synchronise all users of external security system.
   * Import all new users in external security system to internal security system.
   * @param isManualRun true if started manually; otherwise the run is skipped on cluster nodes that are not the master
   */
  public void synchronizeUsers(final boolean isManualRun)
  {
    // Created before any check so the finally block can publish an UpdateEvent even for a skipped,
    // cancelled or failed run.
    final UserUpdateStatistic statistic = new UserUpdateStatistic(publisher);
    // Stays "unknown" in any message logged before getSecurityServer is called, such as the
    // cluster skip message below.
    String securityServer = "unknown";
    // Recorded so updateOrCreateUser can tell calls from this run apart from single-user calls
    // made on other threads; cleared in finally.
    currentSynchronizationThread = Thread.currentThread();
    try
    {
       // Manual runs always proceed; a scheduled run proceeds only on the master node, so a
       // non-master node returns here and the finally block still publishes the event.
       boolean isDailyJobOnClusterSlaveNode = !isManualRun && !isMasterClusterNode(); 
       if (isDailyJobOnClusterSlaveNode)
       {
          publisher.log(Level.DEBUG, "Aborting daily synchronization {0} on {1} as it should only run on cluster master nodes.", 
             externalSecuritySystem.getSecuritySystemName(), securityServer);
         return;
       }
       securityServer = externalSecuritySystem.getSecurityServer();
       publisher.log(Level.INFO, "Start synchronizing users with external security system {0} on {1}", 
          externalSecuritySystem.getSecuritySystemName(), securityServer);
       
       // The four steps run inside executeWithCachedContext, and each helper opens its own
       // transaction through execute.
       externalSecuritySystem.executeWithCachedContext(new Callable<Void>()
       {
         @Override
         public Void call() throws PersistencyException
         {
           // Starts as every stored directory user; updateOrCreateUsers removes each user it
           // matches, so only users missing from the search remain as deletion candidates.
           List<IUser> deletedJndiUsers = getAllJndiUsers();
           // Order matters: candidates are read before any update, and deletion runs last so it
           // sees every removal made during the update pass.
           List<SearchResult> allUsers = searchAllUsersToUpdate(getQueryAttributesForUserImport());
           updateOrCreateUsers(allUsers, deletedJndiUsers, statistic);
           deleteUsers(deletedJndiUsers, statistic);
           return null;
         }
       });
       // Reached only when all steps completed; a cancelled or failed run skips both summaries.
       logFinished(statistic, securityServer);
       logConfigProblems(statistic);
    }
    catch (PersistencyException ex)
    {
      // checkStopped signals stop() by wrapping an InterruptedException, so that cause marks a
      // cancellation rather than a failure.
      if (ex.getCause() != null && ex.getCause() instanceof InterruptedException)
      {
        // expected
        publisher.log(Level.WARN, "Synchronization of user with external security system {0} on {1} was canceled",
            ex, externalSecuritySystem.getSecuritySystemName(), securityServer);
      }
      else
      {
        publisher.log(Level.ERROR, "Can not synchronize user with external security system {0} on {1}", 
          ex, externalSecuritySystem.getSecuritySystemName(), securityServer);
      }
    }
    finally
    {
      // Cleared before publishing, so after the run isInUserSynchronizationThread returns false on
      // this thread too.
      currentSynchronizationThread = null;
      publisher.finished(new UpdateEvent(statistic));      
    }
  }

  private boolean isMasterClusterNode() throws PersistencyException
  {
    return internalSecuritySystem.isMasterClusterNode();
  }

  private String[] getQueryAttributesForUserImport() throws PersistencyException
  {
    // Asks the directory system, in its own transaction, which attributes the user search should
    // return.
    return externalSecuritySystem.execute(tx -> {return externalSecuritySystem.getQueryAttributesForUserImport(tx);});
  }
  
  private List<IUser> getAllJndiUsers() throws PersistencyException
  {
    return externalSecuritySystem.execute(tx -> {return externalSecuritySystem.getUsersWithoutSystem(tx);});
  }

  /**
   * Update existing user.
   */
  @SuppressWarnings("null")
  private void updateUser(IPersistentTransaction tx,
                          SearchResult searchResult,
                          JndiUser jndiUser,
                          Name jndiName,
                          UserUpdateStatistic statistic) throws NamingException, PersistencyException
  {
    // Set by any changed field; together with the result of updateUserProperties it decides
    // whether this user adds one to the update count, at most once per user.
    boolean updated = false;
    // A user found only by user name, after its entry moved in the directory, gets its stored
    // external name rewritten to the new directory name.
    if (!jndiUser.getJndiName().equals(jndiName))
    {
      jndiUser.setExternalSecurityName(jndiName.toString());
      updated = true;
    }    
    IUser internalUser = jndiUser.getInternalDelegationUser();
    // update all fixed defined attributes
    Attributes attributes = searchResult.getAttributes();
    if (updateUserName(tx, internalUser, attributes))
    {
      updated = true;
    }
    // Each optional attribute is synchronized only when its mapping property names a directory
    // attribute; an empty property leaves that field untouched.
    String attributeName = externalSecuritySystem.getConfigurationPropertyValue(tx, "JndiAAA.UserEMailJndiAttribute");
    if (StringUtils.isNotEmpty(attributeName))
    {
      String attributeValue = JndiUtil.getAttributeValue(attributes, attributeName);
      // Changed when the directory value differs, or when the directory has no value while the
      // user still has an address, which is then cleared to null.
      if (attributeValue != null && !attributeValue.equals(internalUser.getEMailAddress()) ||
          attributeValue == null && internalUser.getEMailAddress() != null)
      {
        internalUser.setEMailAddress(attributeValue);
        updated = true;
      }
    }
    
    attributeName = externalSecuritySystem.getConfigurationPropertyValue(tx, "JndiAAA.UserFullNameJndiAttribute");
    if (StringUtils.isNotEmpty(attributeName))
    {
      String attributeValue = JndiUtil.getAttributeValue(attributes, attributeName);
      // A missing full name is stored as an empty string, so a user whose full name is already
      // empty is not counted as updated again.
      if (attributeValue == null)
      {
         attributeValue = "";
      }
      if (!attributeValue.equals(internalUser.getFullName()))
      {
        internalUser.setFullName(attributeValue);
        updated = true;
      }
    }
    attributeName = externalSecuritySystem.getConfigurationPropertyValue(tx, "JndiAAA.UserLanguageJndiAttribute");
    
    if (StringUtils.isNotEmpty(attributeName))
    {
      String attributeValue = JndiUtil.getAttributeValue(attributes, attributeName);
      // A missing attribute clears the language to null; ObjectUtils.equals treats two nulls as
      // equal, so an already empty language is not counted as a change.
      Locale language = null;
      if (attributeValue != null)
      {
        language = JndiLocaleUtil.getLocale(attributeValue);        
      }
      if (!ObjectUtils.equals(language, internalUser.getEMailLanguage()))
      {
        internalUser.setEMailLanguage(language);
        updated = true;
      }
    }
    
    // Called regardless of the earlier results so custom properties are always synchronized; its
    // result is merged into the single update count.
    boolean updateUserProperties = externalSecuritySystem.updateUserProperties(tx, internalUser, attributes);
    if (updated || updateUserProperties)
    {
      statistic.increaseUserUpdated();
    }
  }

  private boolean updateUserName(IPersistentTransaction tx, IUser internalUser, Attributes attributes) throws NamingException
  {
    //update user name
    String userNameAttribute = externalSecuritySystem.getConfigurationPropertyValue(tx, "JndiAAA.UserNameJndiAttribute");
    if (StringUtils.isEmpty(userNameAttribute))
    {
      return false; // do not update user name
    } // else ==> update user name attribute values
    // Example: if the attribute holds "jdoe" and the stored name is "jdoe", nothing changes; a
    // different value leads to the duplicate check below.
    String userNameValue = JndiUtil.getAttributeValue(attributes, userNameAttribute);
    
    // A missing attribute (null) never renames the user.
    if (userNameValue == null || StringUtils.equals(userNameValue, internalUser.getName()))
    {
      return false; // nothing to update anymore
    }
    
    // Renaming to a name another stored user holds would create a duplicate, so the rename is
    // skipped with a warning. Example: if A is to become B while B is still stored, A keeps its
    // name until B is renamed or deleted in a later run.
    JndiUser alreadyExistingJndiUser = externalSecuritySystem.findJndiUser(tx, userNameValue);
    if (alreadyExistingJndiUser != null)
    {
      publisher.log(Level.WARN,
      "Can not rename user ''{0}'' from user name ''{1}'' to ''{2}'' because there is another user ''{3}'' with the same name ''{4}''.\n" +
      "May be the next synchronistion could solve the conflict, if the other user was renamed/deleted in the current running synchronisation.",
      internalUser.getExternalSecurityName(), internalUser.getName(), userNameValue,
      alreadyExistingJndiUser.getExternalSecurityName(), alreadyExistingJndiUser.getName());
      return false;
    }
 
    ((User)internalUser).setName(userNameValue);
    return true;
  }

  private void updateOrCreateUsers(List<SearchResult> allUsers, List<IUser> deletedJndiUsers, UserUpdateStatistic statistic) throws PersistencyException
  {
    // Each search result is handled in a separate execute call; checkStopped after each one lets
    // stop() end the loop between users.
    for (SearchResult searchResult : allUsers)
    {
      externalSecuritySystem.execute(
      tx -> {
              return updateOrCreateUser(tx, searchResult, deletedJndiUsers, statistic);
            });
      checkStopped();
    }
  }

  /**
   * Entry for callers outside a run: counts go to a throwaway statistic whose new publisher has no
   * registered listeners, while error messages still go to this instance's publisher.
   */
  JndiUser updateOrCreateUser(IPersistentTransaction tx, SearchResult searchResult, List<IUser> deletedJndiUsers) throws PersistencyException
  {
     UserUpdateStatistic statistic = new UserUpdateStatistic(new SynchronizationEventPublisher());
     return updateOrCreateUser(tx, searchResult, deletedJndiUsers, statistic);
  }
  
  private JndiUser updateOrCreateUser(IPersistentTransaction tx, SearchResult searchResult, List<IUser> deletedJndiUsers, UserUpdateStatistic statistic) throws PersistencyException
  {
    try
    {
      // Counted before any check, so results skipped below still count as read.
      statistic.increaseUserCount();
      Name jndiName = JndiNamingUtil.getJndiName(searchResult);
      
      // Outside a run, the user is first confirmed to exist on the server and be in the import
      // group; otherwise null is returned and nothing is changed.
      if (!isInUserSynchronizationThread())
      {
        if (!existsUserOnJndiServer(tx, jndiName))
        {
          return null;
        }
      }
      
      String userName = externalSecuritySystem.extractUserName(tx, jndiName, searchResult);
      // Looked up by directory name first; if the entry was moved or renamed in the directory, the
      // fallback by extracted user name finds it, and updateUser then stores the new directory
      // name.
      JndiUser jndiUser = externalSecuritySystem.findJndiUser(tx, jndiName);
      if (jndiUser == null)
      {
        // Jndi-user was renamed
        jndiUser = externalSecuritySystem.findJndiUser(tx, userName);        
      }
      if (jndiUser != null)
      {
        // user exists ==> Update user
        try
        {
          // Removed from the candidates before updating, so a failed update still keeps the user
          // out of the deletion pass.
          deletedJndiUsers.remove(jndiUser);
          updateUser(tx, searchResult, jndiUser, jndiName, statistic);
          updateRolesOfUser(tx, jndiUser, statistic);
        }
        catch (Exception ex)
        {
          // Errors for one user are logged and swallowed so the run continues; the returned user
          // may be only partly updated, or null after a failed import.
          publisher.log(Level.ERROR, "Could not update user ''{0}''. JNDI synchronisation for this user was cancled.", ex, userName);
        }
      }
      else
      {
        // user does not exist ==> create user
        try
        {
          jndiUser = externalSecuritySystem.importUser(tx, jndiName, userName, searchResult, statistic);
          updateRolesOfUser(tx, jndiUser, statistic);
        }
        catch (Exception ex)
        {
          publisher.log(Level.ERROR, "Could not import user ''{0}''. JNDI synchronisation for this user was cancled.", ex, userName);
        }
      }
      return jndiUser;
    }
    catch (NamingException ex)
    {
      // Naming errors from name extraction and lookups are wrapped so the enclosing execute call
      // sees a PersistencyException.
      throw new PersistencyException(ex);
    }
  }

  private void updateRolesOfUser(IPersistentTransaction tx, JndiUser jndiUser, final UserUpdateStatistic statistic)
  {
    // rolesToDelete starts as every currently mapped role; roles still in it after the directory
    // roles are matched are removed. Example: mapped {A,B}, directory {B,C}: C is added, A is
    // removed, B is untouched, giving one addition and one removal in the statistic.
    List<IRole> rolesToDelete = externalSecuritySystem.getMappedRolesOfUser(jndiUser);
    List<IRole> jndiRolesOfJndiUser = externalSecuritySystem.getJndiRolesOfJndiUser(tx,jndiUser);  
    
    // remove returns true when the role was already mapped, so the filter keeps only new roles
    // while shrinking rolesToDelete as a side effect.
    jndiRolesOfJndiUser.stream()
        .filter( jndiRole -> !rolesToDelete.remove(jndiRole))
        .forEach( jndiRole -> {
           jndiUser.getInternalDelegationUser().addRole(jndiRole);
           statistic.increaseUsersAddedToRole();
        });
    
    rolesToDelete.forEach( role -> {
       jndiUser.getInternalDelegationUser().removeRole(role);
       statistic.increaseUsersRemovedFromRole();
    });
  }

  private synchronized void checkStopped() throws PersistencyException
  {
    if (isStopped)
    {
      // synchronizeUsers reports this InterruptedException cause as a cancellation.
      throw new PersistencyException(new InterruptedException());
    }
  }

  private void deleteUsers(List<IUser> deletedJndiUsers, final UserUpdateStatistic statistic) throws PersistencyException
  {
    // Only users not matched during the update pass reach here; each is checked in its own execute
    // call.
    for (IUser user : deletedJndiUsers)
    {
      deleteUserIfDeleted(user, statistic);
      checkStopped();
    }
  }

  private void deleteUserIfDeleted(IUser user, final UserUpdateStatistic statistic) throws PersistencyException
  {
    externalSecuritySystem.executeWithoutResult(
    (tx) ->
    {
      try
      {
        deleteUserIfDeleted(tx, (JndiUser)user, statistic);
      }
      catch (NamingException ex)
      {
        throw new PersistencyException(ex);
      }
    });
  }

  void deleteUserIfDeleted(IPersistentTransaction tx, JndiUser jndiUser, UserUpdateStatistic statistic) throws NamingException, PersistencyException
  {
    Name jndiName = jndiUser.getJndiName();
    // A null directory name marks a system user, which is never deleted; every kept user adds to
    // the read count instead.
    boolean isSystemUser = jndiName == null;
    // existsUserOnJndiServer is false when the entry is gone, lies outside the default context or
    // is not in the import group, so any of these deletes the user.
    if (!isSystemUser && !existsUserOnJndiServer(tx, jndiName))
    {
      deleteInternalUser(tx, jndiUser);
      statistic.increaseUserDeleted();
    }
    else
    {
      statistic.increaseUserCount();
    }
  }

  /**
   * @param tx
   * @param jndiName
   * @return true if the user exists on the naming server and is member of the optional import user group
   * @throws NamingException
   * @throws PersistencyException 
   */
  private boolean existsUserOnJndiServer(final IPersistentTransaction tx, final Name jndiName) throws NamingException, PersistencyException
  {
    if(jndiName == null)
      return false;

    // A name outside the configured default context counts as absent without contacting the
    // server; with no default context every name passes this check.
    final Name defaultContextName = externalSecuritySystem.getDefaultContextName(tx);
    if (defaultContextName != null &&
        !jndiName.startsWith(defaultContextName))
    {
      return false;
    } // else do check on naming context;
    IJndiExecutable<Boolean> executable = new IJndiExecutable<Boolean>()
    {
      @Override
      public Boolean execute(IDirContextAccess context) throws NamingException, PersistencyException
      {
        String userFilter = JndiSearchUtil.getUserFilter(externalSecuritySystem, tx);
        // read user
        SearchControls searchControl = new SearchControls();
        // Object scope tests only the entry itself against the user filter, so a non-user entry at
        // that name also counts as absent.
        searchControl.setSearchScope(SearchControls.OBJECT_SCOPE);
        searchControl.setReturningAttributes(new String[0]); // return empty set to increase performance
        NamingEnumeration<SearchResult> result = null;
        try
        {
            result = context.search(jndiName, userFilter, searchControl);
            if (!result.hasMoreElements())
            {
              return false;
            }
        }
        catch (NameNotFoundException e)
        {
          // A removed entry can raise NameNotFoundException instead of yielding an empty result;
          // both mean the user is gone.
          return false;
        }
        finally
        {
          // Runs on every path, including the early returns.
          JndiUtil.close(result);        
        }
        return checkIfUserIsMemberOfUserGroupToImport(tx, context, jndiName);
      }
    };
    
    // Runs the check with a directory context from the external system inside the given
    // transaction.
    Boolean userIsMemberOfUserGroupToImport = externalSecuritySystem.execute(tx, executable);

    if(!userIsMemberOfUserGroupToImport)
      return false;

    return true;
  }

  /**
   * Check if user is member of the optional user group for import filter.
   * If no optional user group attribute is defined, true is returned.
   * @param tx
   * @param context
   * @param jndiName
   * @return user is member of the user group used for import filter; or no import user group is defined
   * @throws NamingException
   */
  private boolean checkIfUserIsMemberOfUserGroupToImport(IPersistentTransaction tx, IDirContextAccess context, final Name jndiName) throws NamingException
  {
    // The same property selects the import group here and in searchAllUsersToUpdate, so existence
    // checks and the import search agree on scope.
    Name userGroupToImportName = JndiNamingUtil.parseJndiName(externalSecuritySystem.getConfigurationPropertyValue(tx,"JndiAAA.EveryBodyUserGroupName"));
    if (userGroupToImportName == null) return true;
    
    // When useUserMemberOfForRoleMemberShip is true the external system does the membership check;
    // otherwise the group's members are traversed from the group name.
    if(externalSecuritySystem.useUserMemberOfForRoleMemberShip(tx))
    {
       return externalSecuritySystem.checkIfUserIsMemberOfUserGroupToImport(tx, context, jndiName);
    }

    JndiGroupMemberTraverser traverser = new JndiGroupMemberTraverser(tx, externalSecuritySystem, context);
    return traverser.isUserMemberOfGroup(userGroupToImportName, jndiName);
  }

  /**
   * May be called from any thread; the running loop notices the flag at its next checkStopped
   * call, after the current user is finished.
   */
  synchronized void stop()
  {
    isStopped = true;
    notify(); // wake up a waiting thread
  }

  /**
   * Search all users that should be stored into security system.
   * @param returningAttributes
   * @return search results of the users to update
   * @throws PersistencyException
   */
  @SuppressWarnings("unused")
  private List<SearchResult> searchAllUsersToUpdate(String[] returningAttributes) throws PersistencyException
  {
    // Wraps naming and I/O errors so the run only has to handle PersistencyException.
    return externalSecuritySystem.execute(
      tx -> {
            try
            {
              return searchAllUsersToUpdate(tx, returningAttributes);
            }
            catch (NamingException ex)
            {
              throw new PersistencyException(ex);
            }
            catch (IOException ex)
            {
              throw new PersistencyException(ex);
            }
          });
  }
  
  
  protected List <SearchResult> searchAllUsersToUpdate(IPersistentTransaction tx, String[] returningAttributes) throws PersistencyException, NamingException, IOException
  {
    // With an import group configured only its members are returned; otherwise all users found
    // under the default user context.
    Name userGroupToImport =  JndiNamingUtil.parseJndiName(externalSecuritySystem.getConfigurationPropertyValue(tx, "JndiAAA.EveryBodyUserGroupName"));
    if (userGroupToImport != null)
    {
      return readUsersFromUserGroup(tx, userGroupToImport, returningAttributes);
    } // else read all users in default user context
    return JndiSearchUtil.readUsersFromDefaultContext(externalSecuritySystem, returningAttributes, tx);    
  }

  /**
   * Read all users by searching via user group attribute member 
   * @param tx
   * @param userGroup
   * @return all users that are members of the virtual import group
   * @throws NamingException
   * @throws PersistencyException
   */
  private List<SearchResult> readUsersFromUserGroup(final IPersistentTransaction tx, final Name userGroup, final String[] returningAttributes) throws NamingException, PersistencyException
  {
    return externalSecuritySystem.execute(
        tx, new IJndiExecutable<List<SearchResult>>()
    {
      @Override
      public List<SearchResult> execute(IDirContextAccess context) throws NamingException, PersistencyException
      {
        ArrayList<SearchResult> results = new ArrayList<SearchResult>();
        JndiGroupMemberTraverser traverser = new JndiGroupMemberTraverser(tx, externalSecuritySystem, context);
        // Member names are collected first, then each is read individually with object scope and
        // the user filter, so members that are not users yield no result.
        Set<Name> userReferenceNames = traverser.getMembersOfGroup(userGroup);
        String userFilter = JndiSearchUtil.getUserFilter(externalSecuritySystem, tx);
        // read user details
        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.OBJECT_SCOPE);
        searchControl.setReturningAttributes(returningAttributes);
        for (Name userReferenceName : userReferenceNames)
        {        
          NamingEnumeration<SearchResult> namingEnumeration = null;
          try
          {
            namingEnumeration = context.search(userReferenceName, userFilter, searchControl);
            addNameToResult(namingEnumeration, results, userReferenceName);
          }
          catch(NamingException ex)
          {
            // A member that cannot be read is logged and skipped so one bad reference does not end
            // the import.
            publisher.log(Level.WARN, "Could not read user ''{0}'' of import group ''{1}'' (ignore user for import)", 
               ex, userReferenceName, userGroup);
          }          
          finally
          {
            JndiUtil.close(namingEnumeration);
          }
          // Checked per member so stop() also interrupts long group reads.
          checkStopped();
        }
        return results;
      }
    });
  }

  private static void addNameToResult(NamingEnumeration<SearchResult> namingEnumeration, List<SearchResult> results, Name userReferenceName)
  {
    while (namingEnumeration.hasMoreElements())
    {
      SearchResult searchResult = namingEnumeration.nextElement();
      
      // An object-scope search returns an empty relative name; replacing it with the full member
      // name and marking it absolute keeps the entry's name available to later processing.
      searchResult.setName(userReferenceName.toString());
      searchResult.setRelative(false);

      results.add(searchResult);
    }
  }

  private void deleteInternalUser(IPersistentTransaction tx, JndiUser jndiUser) throws PersistencyException
  {
    // Deletes by the stored user name, not by directory name.
    internalSecuritySystem.deleteInternalUser(tx, jndiUser.getName());
  }

  /**
   * Check if the current thread is the user synchronization thread.
   * In this case, we search all data. Otherwise, search only data for a single user
   */
  boolean isInUserSynchronizationThread()
  {
    // True only on the thread currently running synchronizeUsers; other threads, and any thread
    // after the run, see false.
    if (Thread.currentThread() == currentSynchronizationThread)
    {
      return true;
    }
    return false;
  }
  
  private void logConfigProblems(UserUpdateStatistic statistic)
  {
    // Runs after every completed run; the header points to configuration as the likely cause when
    // nothing at all was read.
    List<String> problems = new ConfigurationAnalyzer(externalSecuritySystem).analyze();
    if (!problems.isEmpty())
    {
      StringBuilder builder = new StringBuilder();
      if (statistic.getUserCount() == 0)
      {
        builder.append("No users found to import. The following problems might be the cause:\n");
      }
      else
      {
        builder.append("Users were imported. However, the following configuration problems were found:\n");
      }
      int count = 1;
      for(String problem : problems)
      {
        // Problems are numbered from 1, one per line, e.g. "1. " followed by the first problem.
        builder.append(count++).append(". ").append(problem).append("\n");
      }        
      publisher.log(Level.WARN, builder.toString());
    }    
  }

  private void logFinished(UserUpdateStatistic statistic, String securityServer)
  {
    // The read count adds search results to kept deletion candidates such as system users, so it
    // can exceed the number of search results.
    publisher.log(Level.INFO, "Synchronize users with external security system {0} on {1} finished.\n" + 
       "{2} users were read from naming and directory server.\n" + 
       "{3} users were imported.\n" + 
       "{4} users were deleted.\n" + 
       "{5} users were updated.\n" + 
       "{6} users were added to a role.\n" + 
       "{7} users were removed from a role.\n",    
       externalSecuritySystem.getSecuritySystemName(), securityServer, statistic.getUserCount(), statistic.getUserAdded(),
       statistic.getUserDeleted(), statistic.getUserUpdated(), 
       statistic.getUsersAddedToRole(), statistic.getUsersRemovedFromRole());
  }
}
