/*
 * Lists the administrators of one application and resolves the id of its SystemAdministrator role.
 * Administrators are the users related to that role through the user-role relation. The role is
 * looked up by application id and the name "SystemAdministrator" in whatever transaction the
 * caller passes, so callers can share their own transaction.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.Administrator;
import ch.veltavan.ivy.security.internal.data.RoleData;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.db.DbRoleData;

import java.util.ArrayList;
import java.util.List;

public class ReadSystemAdministratorsHelper
{

  private final IClassPersistencyService<UserData> fUsers;
  private final long fApplicationId;
  private final IClassPersistencyService<RoleData> fRoles;

  public ReadSystemAdministratorsHelper(IClassPersistencyService<UserData> users,
          IClassPersistencyService<RoleData> roles, long applicationId)
  {
    fUsers = users;
    fRoles = roles;
    fApplicationId = applicationId;
  }

  public List<Administrator> getAdministrators() throws PersistencyException
  {
    // The role lookup and the related-user read run in one transaction; each user becomes an
    // Administrator whose last constructor argument is null.
    return fUsers.execute(transaction -> {
      List<IPersistentObjectHandle<UserData>> userHandlers = fUsers.readRelated(transaction, UserData.USERROLE, 
              getSystemAdministratorRoleId(transaction));
      List<Administrator> result = new ArrayList<Administrator>();
      for (IPersistentObjectHandle<UserData> userHandler : userHandlers)
      {
        UserData user = userHandler.getObject(transaction);
        Administrator administrator = new Administrator(user.getKey(), user.getName(), user.getFullName(), user.getEMailAddress(), null);
        result.add(administrator);
      }
      return result;
    });
  }
  
  
  public long getSystemAdministratorRoleId(IPersistentTransaction transaction) throws PersistencyException
  {
    // Matches both the application id and the role name, so a role with the same name in another
    // application is not picked up.
    IPersistentObjectHandle<RoleData> adminRoleHandle =
            fRoles.read(transaction, new FieldValuePair(DbRoleData.COLUMN_APPLICATION_ID, fApplicationId),
                    new FieldValuePair(DbRoleData.COLUMN_NAME, "SystemAdministrator"));
    // A missing role is an error rather than an empty result, which also makes createAdministrator
    // fail.
    if (adminRoleHandle == null)
    {
      throw new PersistencyException("SystemAdministrator role not found");
    }
    // Assumes the role key is a Long.
    return (Long) adminRoleHandle.getKey();
  }

}
