/*
 * Computes the permissions that PermissionAccessLoader treats as granted by default at a top-level
 * role when no ACL settles them. The set is every permission the permission group with id 1
 * reports through getAllPermissions, plus a fixed list of permissions for top-level roles. It is
 * held in a map keyed by permission id. The map is built once in the constructor and rebuilt only
 * by invalidate, so all and isDefault read that snapshot until the next rebuild.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.internal.SecurityManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class DefaultPermissions
{
  /**
   * Added after the group's permissions. A permission listed here that the group already holds
   * ends up under the same id, so it does not enlarge the set.
   */
  private static final IPermission[] DEFAULT_TOP_LEVEL_ROLE_PERMISSIONS = new IPermission[] {
        IPermission.USER_READ_FULL_NAME,
        IPermission.USER_READ_NAME,
        
        // Role Mgr Rest
        IPermission.ROLE_READ_NAME,
        IPermission.ROLE_READ_DISPLAY_DESCRIPTION,
        IPermission.ROLE_READ_DISPLAY_NAME,
        IPermission.ROLE_READ_ALL,
        IPermission.USER_READ_ALL,
        
        // Process Server
        IPermission.APPLICATION_READ,
        IPermission.PROCESS_MODEL_VERSION_READ,
        IPermission.PROCESS_MODEL_READ,        
        IPermission.APPLICATION_READ_FILE_DIRECTORY,
        IPermission.APPLICATION_READ_NAME, 
        IPermission.PROCESS_MODEL_READ_NAME,
        IPermission.PROCESS_MODEL_VERSION_READ_NAME, 
        IPermission.PROCESS_MODEL_VERSION_READ_VERSION_NAME, 
        IPermission.TASK_START_READ_USER_FRIENDLY_START_REQUEST_PATH, 
        IPermission.TASK_START_READ_START_REQUEST_PATH, 

        // Case mgr Rest
        IPermission.TASK_ELEMENT_READ_NAME,
        IPermission.TASK_ELEMENT_READ_DESCRIPTION,
        
        // TaskMgr Rest
        IPermission.TASK_READ_OWN_CASE_TASKS,    
        IPermission.CASE_READ_OWN_CASE_OF_TASK, 
        IPermission.TASK_READ_ALL_OWN_WORKING,
        IPermission.CASE_READ_ALL_OWN_STARTED,
        IPermission.TASK_READ_ALL_OWN_WORK,
        IPermission.PROCESS_START_READ_ALL_OWN_STARTABLE,
        IPermission.TASK_PARK_OWN_WORKING_TASK,  
        IPermission.TASK_RESET_OWN_WORKING_TASK,
        IPermission.TASK_CATEGORIES_READ_ALL_OWN_WORK,
        
        IPermission.CASE_READ_CREATOR_USER,
        IPermission.CASE_READ_START_TIMESTAMP,
        IPermission.CASE_READ_END_TIMESTAMP,
        IPermission.CASE_READ_NAME,
        IPermission.CASE_READ_CREATOR_USER_NAME,
        IPermission.CASE_READ_DESCRIPTION,
        IPermission.CASE_READ_STATE,
        IPermission.NOTE_CREATE,
        IPermission.NOTE_READ_ALL,
        IPermission.NOTE_DELETE,
        IPermission.CASE_READ_DISPLAY_DESCRIPTION_TEMPLATE,
        IPermission.CASE_READ_DISPLAY_NAME_TEMPLATE,
        IPermission.CASE_READ_PRIORITY,

        IPermission.TASK_READ_WORKER_SESSION, 
        IPermission.TASK_READ_STATE, 
        IPermission.TASK_READ_REQUEST_PATH, 
        IPermission.TASK_READ_NAME, 
        IPermission.TASK_READ_DESCRIPTION, 
        IPermission.TASK_READ_PRIORITY,
        IPermission.TASK_READ_EXPIRY_PRIORITY,
        IPermission.TASK_READ_ORIGINAL_PRIORITY, 
        
        IPermission.TASK_READ_ACTIVATOR,
        IPermission.TASK_READ_ACTIVATOR_NAME,
        IPermission.TASK_WRITE_ACTIVATOR,
        IPermission.TASK_READ_EXPIRY_ACTIVATOR,
        IPermission.TASK_READ_EXPIRY_ACTIVATOR_NAME,
        IPermission.TASK_READ_ORIGINAL_ACTIVATOR,
        IPermission.TASK_READ_ORIGINAL_ACTIVATOR_NAME,
        
        IPermission.TASK_READ_DELAY_TIMESTAMP,
        IPermission.TASK_READ_EXPIRY_TIMESTAMP, 
        IPermission.TASK_READ_WORKER_USER, 
        IPermission.TASK_READ_START_TIMESTAMP, 
        IPermission.TASK_READ_END_TIMESTAMP,
        IPermission.TASK_READ_DISPLAY_DESCRIPTION_TEMPLATE,
        IPermission.TASK_READ_EXPIRY_TASK_START_ELEMENT_PID,
        IPermission.TASK_READ_KIND_CODE,
        IPermission.TASK_READ_KIND_NAME,
        IPermission.TASK_READ_DISPLAY_NAME_TEMPLATE,
        IPermission.TASK_READ_WORKER_USER_NAME,
        IPermission.TASK_READ_IS_EXPIRY, 
        
        IPermission.ROLE_PROPERTY_READ,
        
        // Document Mgr Rest
         IPermission.DOCUMENT_OF_INVOLVED_CASE_READ,
         IPermission.DOCUMENT_OF_INVOLVED_CASE_WRITE,
  };
  
  /**
   * The constructor casts to the internal SecurityManager, so any other ISecurityManager
   * implementation fails there with ClassCastException.
   */
  private final SecurityManager securityManger;
  /**
   * Replaced with a new map by each calculate rather than edited in place.
   */
  private Map<Long, IPermission> defaultPermissions;
  
  public DefaultPermissions(ISecurityManager securityManager)
  {
    securityManger = (SecurityManager)securityManager;
    calculate();
  }

  /**
   * All default permissions
   */
  public List<IPermission> all()
  {
    // Builds a new unmodifiable list on each call. The order follows the HashMap, so callers must
    // not rely on it.
    return defaultPermissions.values().stream().toList();
  }
  
  public boolean isDefault(IPermission permission)
  {
    // Matches by id only, so any IPermission instance with the same id counts as default.
    return defaultPermissions.containsKey(permission.getId());
  }
  
  private void calculate()
  {
    IPermissionGroup personalPermissions = securityManger.getPermissionGroupRepository().findById(1L);
    // The new map is assigned to the field before it is filled. An exception while reading the
    // group's permissions therefore leaves an empty or partly filled map in place.
    defaultPermissions = new HashMap<>(); 
    personalPermissions.getAllPermissions().forEach(p -> defaultPermissions.put(p.getId(), p));
    // Runs after the group's entries, so for a shared id the array's instance replaces the
    // group's.
    Stream.of(DEFAULT_TOP_LEVEL_ROLE_PERMISSIONS).forEach(p -> defaultPermissions.put(p.getId(), p));    
  }
  
  /**
   * Needed after the group's permissions change, because calculate is otherwise called only from
   * the constructor.
   */
  public void invalidate()
  {
    calculate();
  }
}
