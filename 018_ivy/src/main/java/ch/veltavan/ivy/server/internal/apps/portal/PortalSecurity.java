/*
 * Creates the default users of a new portal application and later gives the admin user the portal
 * admin role. PortalApplicationCreator calls createDefaultUsers right after activation and
 * assignPortalAdminRole after the projects are deployed. createDefaultUsers creates the admin,
 * demo and guest users. It grants the extra permissions listed for admin and demo, and denies the
 * guest its own absence and substitute permissions. assignPortalAdminRole adds the
 * AXONIVY_PORTAL_ADMIN role only when both the admin user and the role exist, and it does nothing
 * if the role is already assigned.
 */
package ch.veltavan.ivy.server.internal.apps.portal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.List;

public class PortalSecurity {
 
  @SuppressWarnings("hiding")
  private static final Logger LOGGER = Logger.getPackageLogger(PortalSecurity.class);

  /**
   * Looked up by this name in assignPortalAdminRole; the role is not created here, so it must
   * already exist in the application's security context.
   */
  static final String PORTAL_ADMIN_ROLE = "AXONIVY_PORTAL_ADMIN";

  /**
   * Fields of an interface are implicitly public static final; these fixed-size lists only feed
   * the grant and deny loops below.
   */
  private static interface Permissions {
    /**
     * Given to the admin user on top of what the user already has, covering workflow
     * administration, task and case access, absences and substitutes of other users, and
     * documents.
     */
    static final List<IPermission> ADMIN_USER_ADDITIONAL = Arrays.asList(
        IPermission.ADMINISTRATE_WORKFLOW,
        IPermission.TASK_READ, IPermission.TASK_READ_ALL, IPermission.TASK_PARK_OWN_WORKING_TASK,
        IPermission.TASK_WRITE_ACTIVATOR, IPermission.TASK_WRITE_DESCRIPTION, IPermission.TASK_WRITE_NAME,
        IPermission.TASK_WRITE_ORIGINAL_PRIORITY, IPermission.TASK_RESET_OWN_WORKING_TASK,
        IPermission.CASE_DESTROY, IPermission.CASE_READ, IPermission.CASE_READ_ALL, IPermission.CASE_WRITE_DESCRIPTION, IPermission.CASE_WRITE_NAME,
        IPermission.USER_CREATE_ABSENCE, IPermission.USER_CREATE_SUBSTITUTE, IPermission.USER_DELETE_ABSENCE, IPermission.USER_DELETE_SUBSTITUTE,
        IPermission.USER_READ_ABSENCES, IPermission.USER_READ_SUBSTITUTES,
        IPermission.DOCUMENT_READ, IPermission.DOCUMENT_WRITE
        );
    
    static final List<IPermission> DEMO_USER_ADDITIONAL = Arrays.asList(
        IPermission.DOCUMENT_READ, IPermission.DOCUMENT_WRITE
        );

    /**
     * These permissions are denied explicitly rather than simply not granted, which keeps the
     * guest from managing its own absences, substitutes and substitutions.
     */
    static final List<IPermission> GUEST_USER_DENIED = Arrays.asList(
        IPermission.USER_CREATE_OWN_ABSENCE,
        IPermission.USER_READ_OWN_ABSENCES,
        IPermission.USER_DELETE_OWN_ABSENCE,
        IPermission.USER_READ_OWN_SUBSTITUTES,
        IPermission.USER_CREATE_OWN_SUBSTITUTE,
        IPermission.USER_DELETE_OWN_SUBSTITUTE,
        IPermission.USER_READ_OWN_SUBSTITUTIONS
        );
  }
  
  /**
   * The user names also serve as initial passwords, and assignPortalAdminRole finds the admin user
   * again by Username.ADMIN.
   */
  interface Username {
    static final String ADMIN = "admin";
    static final String DEMO = "demo";
    static final String GUEST = "guest";
  }

  static void createDefaultUsers(IApplication portalApplication) {
    // default admin user (admin), initial password equals the user name
    IUser user = portalApplication.getSecurityContext().createUser(Username.ADMIN, "Portal Admin User", Username.ADMIN, null, "admin.user@mail.example", null);
    // Grants each listed permission to this user separately, one call per permission on the
    // application's security descriptor.
    for (IPermission permission : Permissions.ADMIN_USER_ADDITIONAL) {
      portalApplication.getSecurityDescriptor().grantPermission(permission, user);
    }
    
    // default demo user (demo)
    user = portalApplication.getSecurityContext().createUser(Username.DEMO, "Portal Demo User", Username.DEMO, null, "demo.user@mail.example", null);
    for (IPermission permission : Permissions.DEMO_USER_ADDITIONAL) {
      portalApplication.getSecurityDescriptor().grantPermission(permission, user);
    }

    // default guest user (guest)
    user = portalApplication.getSecurityContext().createUser(Username.GUEST, "Portal Guest User", Username.GUEST, null, null, null);
    for (IPermission permission : Permissions.GUEST_USER_DENIED) {
      portalApplication.getSecurityDescriptor().denyPermission(permission, user);
    }
  }
  
  /**
   * Can run several times without harm: it returns early when the admin user is missing, when the
   * role is missing (after a warning), or when the role is already held.
   */
  static void assignPortalAdminRole(IApplication portalApplication) {
    IUser admin = portalApplication.getSecurityContext().findUser(Username.ADMIN);
    if (admin == null) {
      return;
    }
    
    IRole adminRole = portalApplication.getSecurityContext().findRole(PORTAL_ADMIN_ROLE);
    if (adminRole == null) {
      // The {0} and {1} placeholders are filled from the trailing arguments, and the doubled
      // quotes print as single quotes around the names.
      LOGGER.warn("Portal admin role ''{0}'' does not exist. Cannot assign role to portal admin user ''{1}''.", PORTAL_ADMIN_ROLE, Username.ADMIN);
      return;
    }

    if (admin.getRoles().contains(adminRole)) {
      return;
    }
    
    admin.addRole(adminRole);
  }
}
