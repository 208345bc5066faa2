package ch.veltavan.ivy.security.role;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.role.impl.NewRoleImpl;

/**
 * represents the required values to create a new role
 *
 */
@PublicAPI
public interface NewRole {

  /**
   * Never blank when built through create, which also strips surrounding whitespace.
   */
  String name();

  String description();

  /**
   * Starts as the name; stays null only if displayName(null) was set explicitly.
   */
  String displayName();

  String externalName();

  /**
   * Null unless the builder's parentRole was called, and that setter rejects null.
   */
  IRole parentRole();

  /**
   * Dynamic = Default<br>
   * If it is dynamic then all roles activities, process elements, vacation reports, etc which are assigned to this role<br>
   * will be recalculated dynamically if you change this role in the parent roles.
   * @return true if the role is dynamic
   */
  boolean isDynamic();

  /**
   * Creates a new role builder with the specified role name.
   *
   * @param name the role name
   * @return role builder
   */
  @PublicAPI
  static NewRole.Builder create(String name) {
    // Blank names are rejected here, before any builder exists.
    return NewRoleImpl.create(name);
  }

  /**
   * Provides configuration of the role to create
   *
   * @see IRoleManager
   */
  @PublicAPI
  public interface Builder {

    /**
     * Get the role to create.<br>
     * The {@link IRoleManager} requires that this type is the only parameter to create
     * a new {@link IRole}
     *
     * @return the new role
     */
    @PublicAPI
    NewRole toNewRole();

    /**
     * Sets a custom display name.
     *
     * @param displayName new display name
     * @return role builder
     */
    @PublicAPI
    NewRole.Builder displayName(String displayName);

    /**
     * A human readable description of the role.
     *
     * @param description the role
     * @return role builder
     */
    @PublicAPI
    NewRole.Builder description(String description);

    /**
     * Optional external name to map to a Business Role in the IvyProject
     *
     * @param externalName the external name
     * @return role builder
     */
    @PublicAPI
    NewRole.Builder externalName(String externalName);

    /**
     * The parent of the new role.<br>
     * Activities, process elements, etc assigned to one role<br>
     * in the hierarchy are also available in all roles of the same hierarchy.
     *
     * @param parentRole the parent role
     * @return role builder
     */
    @PublicAPI
    NewRole.Builder parentRole(IRole parentRole);

    /**
     * Makes the new role static instead of dynamic.<br>
     * Dynamic = Default<br>
     * If it is dynamic then all roles activities, process elements, vacation reports, etc which are assigned to this role<br>
     * will be recalculated dynamically if you change this role in the parent roles.
     * @return role builder
     */
    NewRole.Builder staticRole();
  }

}
