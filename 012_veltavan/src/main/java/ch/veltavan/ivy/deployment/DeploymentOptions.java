package ch.veltavan.ivy.deployment;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.value.VersionRange;

/**
 * Helper class that defines the current available deployment options / settings.
 *
 * Deployer implementations should check for specific values on the available deployment
 * option settings.
 *
 */
public record DeploymentOptions(
        TestUser deployTestUsers,
        RoleMemberSynch roleMemberSynch,
        TargetVersion targetVersion,
        VersionRange targetVersionRange,
        TargetState targetState,
        TargetFileFormat targetFileFormat) {

  /**
   * AUTO is the builder default; DESIGNER switches it to TRUE.
   */
  public enum TestUser {
    /** This is used by default */
    AUTO,
    /** Manually force deployment */
    TRUE,
    /** Manually disable deployment */
    FALSE
  }

  /**
   * Choosing RANGE does not force a range to be set; the range then stays VersionRange.UNSPECIFIED
   * unless targetVersionRange is called.
   */
  public enum TargetVersion {
    /** auto select the "best" matching version */
    AUTO,
    /** Either the latest released version or the current version */
    RELEASED,
    /** Try to set the version configured within {@link DeploymentOptions#targetVersionRange} */
    RANGE
    }

  public enum TargetState {
    /** Will not be activated */
    INACTIVE,

    /** Will be active but not necessarily added to the released pmv */
    ACTIVE,

    /** Will be active and added to the released pmv */
    ACTIVE_AND_RELEASED;


    /**
     * INACTIVE is the only state that does not activate.
     */
    public boolean shouldActivate() {
      return (this == ACTIVE || this == ACTIVE_AND_RELEASED);
    }

    /**
     * Release implies activation: every state that releases also activates, but ACTIVE activates
     * without releasing.
     */
    public boolean shouldRelease() {
      return this == ACTIVE_AND_RELEASED;
    }
  }

  public enum TargetFileFormat {
    /** The default format is used as a target*/
    AUTO,
    /** The target format is explicitly expanded */
    EXPANDED,
    /** The target format is explicitly packed */
    PACKED
  }

  /**
   * Holds exactly the builder defaults: AUTO test users, ONLY_ADDED_ROLES, AUTO version,
   * UNSPECIFIED range, ACTIVE_AND_RELEASED, AUTO format.
   */
  public static final DeploymentOptions DEFAULT = DeploymentOptions.create().toDeploymentOptions();

  /**
   * ONLY_ADDED_ROLES is the default; CONFIGURATION_OVERWRITE and DESIGNER both use ALL.
   */
  public enum RoleMemberSynch {
    /** Role member definition from deployment take precedence over role member definition in configuration */
    ALL,
    /** Only new roles which are not already existing are updated */
    ONLY_ADDED_ROLES
  }

  /**
   * These are the deployment options that should be applied during a configuration
   * overwrite: all role members are synchronized.
   */
  public static final DeploymentOptions CONFIGURATION_OVERWRITE = DeploymentOptions.create()
          .roleMemberSynch(DeploymentOptions.RoleMemberSynch.ALL)
          .toDeploymentOptions();

  /**
   * These are the default deployment options that should be applied during a designer
   * deployment operation from the designer.
   */
  public static final DeploymentOptions DESIGNER = DeploymentOptions.create()
          .roleMemberSynch(DeploymentOptions.RoleMemberSynch.ALL)
          .deployTestUsers(DeploymentOptions.TestUser.TRUE)
          .toDeploymentOptions();

  public static Builder create() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * These initial values define DEFAULT; changing one changes DEFAULT and every preset derived
     * from the builder.
     */
    private TestUser deployTestUsers = TestUser.AUTO;
    private RoleMemberSynch roleMemberSynch = RoleMemberSynch.ONLY_ADDED_ROLES;
    private TargetVersion targetVersion = TargetVersion.AUTO;
    private VersionRange targetVersionRange = VersionRange.UNSPECIFIED;
    private TargetState targetState = TargetState.ACTIVE_AND_RELEASED;
    private TargetFileFormat targetFileFormat = TargetFileFormat.AUTO;

    /**
     * Defines if test users {@link DeploymentOptions.TestUser} should be deployed or not.
     *
     * @param deployTestUsers the target setting
     */
    public Builder deployTestUsers(TestUser deployTestUsers) {
      // Stores the value as given, without a null check.
      this.deployTestUsers = deployTestUsers;
      return this;
    }

    public Builder roleMemberSynch(RoleMemberSynch roleMemberSynch) {
      // Stores the value as given, without a null check.
      this.roleMemberSynch = roleMemberSynch;
      return this;
    }

    /**
     * Defines the {@link TargetVersion} for new created versions.
     *
     * @param targetVersion the target setting
     * @return the builder for fluent api support
     */
    public Builder targetVersion(TargetVersion targetVersion) {
      // Null is rejected, so a built options record always carries a target version.
      API.checkParameterNotNull(targetVersion, "targetVersion");
      this.targetVersion = targetVersion;
      return this;
    }

    /**
     * Defines the {@link VersionRange} for new created versions. If the version number in this range exists,
     * the deployer should try to use that version.
     *
     * @param targetVersionRange the target range
     * @return the builder for fluent api support
     */
    public Builder targetVersionRange(VersionRange targetVersionRange) {
      // Null is rejected; use VersionRange.UNSPECIFIED to express no range.
      API.checkParameterNotNull(targetVersionRange, "targetVersionRange");
      this.targetVersionRange = targetVersionRange;
      return this;
    }

    /**
     * Defines the {@link TargetState} for new created configurations. This option may be used if no explicit
     * information is available in deployment data for the state handling.
     *
     * @param targetState the target setting
     * @return the builder for fluent api support
     */
    public Builder targetState(TargetState targetState) {
      API.checkParameterNotNull(targetState, "targetState");
      this.targetState = targetState;
      return this;
    }

    /**
     * Defines the {@link TargetFileFormat} for the resulting file resources to be used.
     *
     * @param fileFormat the target format set to be used
     * @return the builder for fluent api support
     */
    public Builder targetFileFormat(TargetFileFormat fileFormat) {
      API.checkParameterNotNull(fileFormat, "fileFormat");
      this.targetFileFormat = fileFormat;
      return this;
    }

    /**
     * Creates a new record on each call; later builder changes do not affect records already
     * built.
     */
    public DeploymentOptions toDeploymentOptions() {
      return new DeploymentOptions(deployTestUsers, roleMemberSynch, targetVersion,
              targetVersionRange, targetState, targetFileFormat);
    }

    /**
     * Same as {@link #toDeploymentOptions()}.
     */
    public DeploymentOptions toOptions() {
      return toDeploymentOptions();
    }
  }

}
