/*
 * Holds the two deployment switches, whether test users are deployed and how role members are
 * synchronised, and is built through a builder.
 */
package ch.veltavan.ivy.deployment;

public record DeploymentOptions(TestUser deployTestUsers, RoleMemberSynch roleMemberSynch) {
  
  /**
   * Built from an untouched builder, so DEFAULT means AUTO test users with ONLY_ADDED_ROLES
   * synchronisation.
   */
  public static final DeploymentOptions DEFAULT = create().toOptions();
  
  public enum TestUser {
    AUTO, TRUE, FALSE
  }
  
  public enum RoleMemberSynch {
    ALL, ONLY_ADDED_ROLES
  }

  public static Builder create() {
    return new Builder();
  }

  public static final class Builder {

    private TestUser deployTestUsers = TestUser.AUTO;
    private RoleMemberSynch roleMemberSynch = RoleMemberSynch.ONLY_ADDED_ROLES;

    public Builder deployTestUsers(TestUser deployTestUsers) {
      this.deployTestUsers = deployTestUsers;
      return this;
    }
    
    public Builder roleMemberSynch(RoleMemberSynch roleMemberSynch) {
      this.roleMemberSynch = roleMemberSynch;
      return this;
    }

    public DeploymentOptions toOptions() {
      return new DeploymentOptions(deployTestUsers, roleMemberSynch);
    }
  }
}
