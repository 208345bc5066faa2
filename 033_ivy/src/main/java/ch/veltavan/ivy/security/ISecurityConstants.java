package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * Defines some security constants
 */
@PublicAPI
public interface ISecurityConstants
{
  /**
   * The name of the top level role.
   * All root roles are children of this role.
   */
  @PublicAPI
  public static final String TOP_LEVEL_ROLE_NAME = "Everybody";

  /**
   * The name of the ivy system user
   */
  @PublicAPI
  public static final String SYSTEM_USER_NAME = "SYSTEM";

  /**
   * The reserved authentication mode of the SYSTEM user
   */
  public static final String SYSTEM_AUTH_MODE = SYSTEM_USER_NAME;

  /**
   * The name of the Developer-Workflow user, which
   * only exists in workflows started directly by Developer Workflow-perspective
   */
  @PublicAPI
  public static final String DEVELOPER_USER_NAME = "Developer";

  /**
   * The name of the Neo person.
   */
  public static final String NEO_USER_NAME = "neo";

  /**
   * The current user session id of the SYSTEM user. The SYSTEM user has always this session id 0.
   */
  @PublicAPI
  public static final int SYSTEM_USER_SESSION_ID = 0;

  /**
   * Name of the directory containing all security systems.
   */
  public static final String SECURITY_SYSTEMS = "SecuritySystems";

  /**
   * Name of the built in security system provider.
   */
  public static final String IVY_ENGINE_SECURITY_SYSTEM_PROVIDER_NAME = "ivy";
  
  /**
   * The key of the property, which points to the ivy engine data directory.
   */
  public static final String DATA_DIRECTORY = "Data.Directory";

  public static final String TEST_USER_PROPERTY = "ivyTestUser";

}
