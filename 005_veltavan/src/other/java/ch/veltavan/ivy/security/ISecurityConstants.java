package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

/**
 * Useful security related constants.
 */
@PublicAPI
public interface ISecurityConstants
{
  /**
   * Role name of the role that contains all other roles.
   */
  @PublicAPI
  String TOP_LEVEL_ROLE_NAME = "Everybody";

  /**
   * Principal name of the system user.
   */
  @PublicAPI
  String SYSTEM_USER_NAME = "SYSTEM";

  /**
   * The authentication mode SYSTEM
   */
  public static String SYSTEM_AUTH_MODE = "SYSTEM";

  /**
   * Name of the default user: Developer
   */
  @PublicAPI
  String DEVELOPER_USER_NAME = "Developer";

  /**
   * Session ID of the system user.
   */
  @PublicAPI
  int SYSTEM_USER_SESSION_ID = 0;

  /**
   * Name of security systems storage directory.
   */
  String SECURITY_SYSTEMS = "SecuritySystems";

  /**
   * Name of the ivy engine security system provider.
   */
  String IVY_ENGINE_SECURITY_SYSTEM_PROVIDER_NAME = "ivy";

  /**
   * Name of configuration parameter for the data directory of the engine
   */
  String DATA_DIRECTORY = "Data.Directory";

  String TEST_USER_PROPERTY = "ivyTestUser";
}
