package ch.veltavan.ivy.deployment;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.value.VersionRange;

/**
 * Immutable options built through create() or taken from DEFAULT.
 */
public record DeploymentOptions(TestUser deployTestUsers,
          RoleMemberSynch roleMemberSynch,
          TargetVersion targetVersion, VersionRange targetVersionRange,
          TargetState targetState)
  {
    public enum TestUser
    {
      /** uses the decisdion from the config.h3.deployment.always-also-deploy-test-users on designer */
      AUTO,
      /** regardless of always-also-deploy-test-users config parameter */
      TRUE,
      /** regardless of always-also-deploy-test-users config parameter */
      FALSE
    }

    public enum TargetVersion
    {
      /** uses the decision from the config.h3.deployment.target-version from designer */
      AUTO, RELEASED, RANGE;
    }

    public enum TargetState
    {
      /** imported to target, but not released or activated **/
      INACTIVE,
      /** imported to target and activated if it was activated in source**/
      ACTIVE,
      /** imported to target, activated if it was activated in source and released/inactivated afterwards if it was released/inactive in source **/
      ACTIVE_AND_RELEASED;

      /**
       * Both ACTIVE and ACTIVE_AND_RELEASED activate; INACTIVE never does.
       */
      public boolean shouldActivate()
      {
        if (this != ACTIVE && this != ACTIVE_AND_RELEASED)
        {
          return false;
        }
        return true;
      }

      /**
       * Only ACTIVE_AND_RELEASED releases, so a state that releases also activates.
       */
      public boolean shouldRelease()
      {
        if (this == ACTIVE_AND_RELEASED)
        {
          return true;
        }
        return false;
      }
    }

    public enum RoleMemberSynch
    {
      ALL,
      ONLY_ADDED_ROLES,
    }

    /**
     * Test users AUTO, only added roles synched, target version AUTO with an unspecified range,
     * and ACTIVE_AND_RELEASED.
     */
    public static final DeploymentOptions DEFAULT = create().toOptions();

    public static Builder create()
    {
      return new Builder();
    }

    /**
     * toOptions() copies the current values, so the builder can be changed and reused afterwards.
     */
    public final static class Builder
    {
      private TestUser deployTestUsers = TestUser.AUTO;
      private RoleMemberSynch roleMemberSynch = RoleMemberSynch.ONLY_ADDED_ROLES;
      private TargetVersion targetVersion = TargetVersion.AUTO;
      private VersionRange targetVersionRange = VersionRange.UNSPECIFIED;
      private TargetState targetState = TargetState.ACTIVE_AND_RELEASED;

      /**
       * Unlike the setters below, this one and roleMemberSynch() do not check for null, so null
       * can reach the options.
       */
      public Builder deployTestUsers(TestUser deployTestUsers)
      {
        this.deployTestUsers = deployTestUsers;
        return this;
      }

      public Builder roleMemberSynch(RoleMemberSynch roleMemberSynch)
      {
        this.roleMemberSynch = roleMemberSynch;
        return this;
      }

      public Builder targetVersion(TargetVersion targetVersion)
      {
        API.checkParameterNotNull(targetVersion, "targetVersion");
        this.targetVersion = targetVersion;
        return this;
      }

      /**
       * The range is stored whatever targetVersion is; the builder does not link the two.
       */
      public Builder targetVersionRange(VersionRange targetVersionRange)
      {
        API.checkParameterNotNull(targetVersionRange, "targetVersionRange");
        this.targetVersionRange = targetVersionRange;
        return this;
      }

      public Builder targetState(TargetState targetState)
      {
        API.checkParameterNotNull(targetState, "targetState");
        this.targetState = targetState;
        return this;
      }

      public DeploymentOptions toOptions()
      {
        return new DeploymentOptions(deployTestUsers, roleMemberSynch, targetVersion, targetVersionRange, targetState);
      }
    }

  }
