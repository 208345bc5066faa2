/*
 * Grants the default permission set to a top-level role and records which version has been
 * granted, so later versions can be added once without granting earlier ones again. The permission
 * ids are grouped in rows, one row per version. When the role has neither grant nor deny on the
 * personal permission group, it is treated as a new context: it gets the group and every row.
 * Otherwise only rows after the stored version are granted. All reads and writes go through the
 * single transaction given to the constructor.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.GroupAccessState;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IPermissionGroup;
import ch.veltavan.ivy.security.IRole;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Grants the default permissions to a top level role, version by version.
 * The last granted version is stored as configuration property of the security context.
 */
class GrantDefaultPermissions
{
  /**
   * Key under which the last granted version is stored as a decimal string.
   */
  final static String APPLICATION_PROPERTY_LAST_GRANTED_DEFAULT_PERMISSION_VERSION = "LastGrantedDefaultPermissionVersion";
  /**
   * The row index is the version number; a new version is added by appending a row, and its ids
   * are resolved through securityManager.findPermission.
   */
  private final static long[][] DEFAULT_TOP_LEVEL_ROLE_PERMISSIONS = new long[][]
  {
    /*
     * version 0
     */
    { 
      104L, 106L, 148L, 149L, 159L, 162L, 165L, 204L,
      211L, 216L, 226L, 228L, 249L, 263L, 264L, 358L, 359L, 368L, 369L, 371L, 372L, 390L, 393L, 394L, 397L, 398L,
      399L, 401L, 403L, 405L, 406L, 407L, 409L, 411L, 412L, 413L, 414L, 416L, 417L, 418L, 420L, 422L, 424L, 426L,
      428L, 430L, 432L, 434L, 436L, 438L, 440L, 442L, 444L, 446L, 447L, 449L, 451L, 453L, 455L, 457L, 459L, 461L,
      463L, 465L, 467L, 469L, 471L, 473L, 475L, 477L, 478L, 479L, 481L, 482L, 484L, 485L, 487L, 488L, 490L, 491L,
      495L, 496L, 497L, 498L, 500L, 502L, 503L, 505L, 507L, 508L, 509L, 510L, 511L, 513L, 514L, 516L, 518L, 520L,
      521L, 522L, 523L, 525L, 526L, 527L, 528L, 530L, 531L, 532L, 534L, 536L, 538L, 540L, 542L, 544L, 546L, 548L,
      550L, 552L, 554L, 556L, 558L, 560L, 562L, 566L, 567L,
      IPermission.ROLE_PROPERTY_READ.getId(),
      IPermission.DOCUMENT_OF_INVOLVED_CASE_READ.getId(),
      IPermission.DOCUMENT_OF_INVOLVED_CASE_WRITE.getId(),
    },

    { 
      /*
       * version 1
       */  
      IPermission.CASE_READ_CATEGORY.getId(), 
      IPermission.TASK_READ_CATEGORY.getId(), 
      IPermission.CASE_READ_SUB_CASES.getId(), 
    }
  };

  /**
   * Index of the last row, currently 1 since there are two rows.
   */
  private static final int LASTEST_DEFAULT_PERMISSION_VERSION = DEFAULT_TOP_LEVEL_ROLE_PERMISSIONS.length - 1;
  private SecurityManager securityManager;
  private IPersistentTransaction transaction;
  private IPermissionGroup personalPermissions;
  private SecurityDescriptor securityDescriptor;
  private SecurityContext securityContext;

  GrantDefaultPermissions(SecurityContext securityContext, IPersistentTransaction transaction)
  {
    this.securityContext = securityContext;
    this.transaction = transaction;
    this.securityManager = securityContext.getSecurityManager();
    // permission group 1 holds the personal permissions
    this.personalPermissions = this.securityManager.findPermissionGroup(1L);
    this.securityDescriptor = (SecurityDescriptor)securityContext.getSecurityDescriptor(transaction);
  }
  
  /**
   * Returns early when the stored version already equals the latest one, so repeated calls grant
   * nothing.
   */
  void toTopLevelRole(IRole role)
  {
    if (isUpToDate())
    {
      return;
    }
    if (isNewlyCreatedSecurityContext(role))
    {
      this.grantAllDefaultPermissions(role);
    }
    else
    {
      this.grantNewerDefaultPermissions(role);
    }
    // The version is stored only after granting, in the same transaction.
    setUpToDate();
  }

  private boolean isUpToDate()
  {
    if (getVersion() == LASTEST_DEFAULT_PERMISSION_VERSION)
    {
      return true;
    }
    return false;
  }

  private void setUpToDate()
  {
    securityContext.setConfigurationPropertyValue(this.transaction, APPLICATION_PROPERTY_LAST_GRANTED_DEFAULT_PERMISSION_VERSION, Integer.toString(LASTEST_DEFAULT_PERMISSION_VERSION));
  }

  /**
   * A blank or unparsable value counts as 0; for example "1" gives 1, while "" or "abc" gives 0.
   */
  private int getVersion()
  {
    String value = securityContext.getConfigurationPropertyValue(transaction, APPLICATION_PROPERTY_LAST_GRANTED_DEFAULT_PERMISSION_VERSION);
    
    if (StringUtils.isBlank(value))
    {
      return 0;
    }
    
    try
    {
      return Integer.parseInt(value);
    }
    catch (final NumberFormatException e)
    {
      return 0;
    }
  }

  public boolean isNewlyCreatedSecurityContext(IRole role)
  {
    // A role with no access state on the personal group is taken as belonging to a newly created
    // security context.
    if (this.securityDescriptor.getPermissionGroupAccess(this.personalPermissions, role).getAccessState() == GroupAccessState.NONE_GRANTED_OR_DENIED)
    {
      return true;
    }
    return false;
  }
  
  private void grantAllDefaultPermissions(IRole role)
  {
    this.securityDescriptor.grantPermissions(transaction, this.personalPermissions, role);
    
    for (int version = 0; version <= LASTEST_DEFAULT_PERMISSION_VERSION; version++)
    {
      grantDefaultPermissions(role, DEFAULT_TOP_LEVEL_ROLE_PERMISSIONS[version]);
    }
  }

  private void grantNewerDefaultPermissions(IRole role)
  {
    // Starts after the stored version; for example a stored 0 grants only row 1, and a stored 1
    // runs no iterations.
    for (int version = getVersion() + 1; version <= LASTEST_DEFAULT_PERMISSION_VERSION; version++)
    {
      grantDefaultPermissions(role, DEFAULT_TOP_LEVEL_ROLE_PERMISSIONS[version]);
    }
  }
  
  private void grantDefaultPermissions(IRole role, long[] permissionIds)
  {
    for (long permissionId : permissionIds)
    {
      IPermission permission = securityManager.findPermission(permissionId);
      this.securityDescriptor.grantPermission(transaction, permission, role);
    }
  }

  static List<IPermission> getDefaultPermissions(SecurityManager securityManager)
  {
    // Concatenates every row in version order; an id present in two rows would appear twice.
    List<IPermission> defaultPermissions = new ArrayList<IPermission>();
    
    for (int version = 0; version <= LASTEST_DEFAULT_PERMISSION_VERSION; version++)
    {
      defaultPermissions.addAll(getDefaultPermissionsOfVersion(securityManager, version));
    }
    
    return defaultPermissions;
  }

  static List<IPermission> getDefaultPermissionsOfVersion(SecurityManager securityManager, int version)
  {
    List<IPermission> defaultPermissions = new ArrayList<IPermission>();
    for (long permissionId : DEFAULT_TOP_LEVEL_ROLE_PERMISSIONS[version])
    {
      defaultPermissions.add(securityManager.findPermission(permissionId));
    }
    return defaultPermissions;
  }
}
