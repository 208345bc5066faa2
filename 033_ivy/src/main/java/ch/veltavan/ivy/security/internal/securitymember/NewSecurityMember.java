package ch.veltavan.ivy.security.internal.securitymember;

/**
 * Fluent builder for creating {@link ISecurityMember}s. The builder can be
 * created with {@link #user()} or {@link #role()}.
 * <p>
 * After all settings were defined, a new {@link NewSecurityMember} can be created
 * by calling {@link Builder#toNewSecurityMember()}.
 *
 */
public record NewSecurityMember(SecurityMemberType type,
        Long securitySystemId, String name, String displayName,
        boolean enabled) {

	/**
	 * Creates a new builder for operations for a user.
	 *
	 * @return builder for user operations
	 */
	public static Builder user() {
		return create(SecurityMemberType.USER);
	}

	/**
	 * Creates a new builder for operations for a role.
	 *
	 * @return builder for role operations
	 */
	public static Builder role() {
		return create(SecurityMemberType.ROLE);
	}

	/**
	 * Creates a new builder for operations for either a role or a user.
	 *
	 * @return builder for role or user operations
	 */
	public static Builder create(SecurityMemberType type) {
		return new Builder(type);
	}

	/**
	 * The {@code Builder} helps to create a new {@link NewSecurityMember}.
	 * <p>
	 * The type of the new member cannot be changed.
	 */
	public static final class Builder {
		private final SecurityMemberType type;
		/**
		 * Stays null unless set. toNewSecurityMember passes it through unchecked.
		 */
		private Long securitySystemId;
		private String name;
		private String displayName;
		/**
		 * Defaults to false, so a member is disabled unless enabled() is called.
		 */
		private boolean enabled;

		private Builder(SecurityMemberType type) {
			this.type = type;
		}

		/**
		 * Defines to which security system the new member should be linked to
		 * 
		 * @param securitySystemId of the security system
		 * @return the builder
		 */
		public Builder securitySystemId(Long securitySystemId) {
			this.securitySystemId = securitySystemId;
			return this;
		}

		/**
		 * Defines the new member's name
		 *
		 * @param name the new member's name
		 * @return the builder
		 */
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		/**
		 * Defines the new member's display name
		 *
		 * @param displayName the new member's display name
		 * @return the builder
		 */
		public Builder displayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		/**
		 * Defines the new member to be enabled.
		 *
		 * @return the builder
		 */
		public Builder enabled() {
			return enabled(true);
		}

		/**
		 * Defines the new member to be disabled.
		 *
		 * @return the builder
		 */
		public Builder disabled() {
			return enabled(false);
		}

		/**
		 * Defines the new member to be enabled according to the parameter.
		 *
		 * @param enabled true to make the member enabled
		 * @return the builder
		 */
		private Builder enabled(boolean enabled) {
			// Private so that callers state the flag explicitly through enabled() or disabled().
			this.enabled = enabled;
			return this;
    }

	 /**
	  * The builder can be reused. Each call creates a record from the current settings.
	  */
	 public NewSecurityMember toNewSecurityMember() {
		return new NewSecurityMember(type, securitySystemId, name, displayName, enabled);
	}
  }

  /**
   * The member name: the role name for roles or the user name with user-prefix {@link SecurityMember#USER_MEMBER_PREFIX} for users.
   * @return the member name
   */
  public String memberName() {
	  // Users get the "#" prefix, e.g. name "jdoe" gives member name "#jdoe". Roles keep the plain
	  // name. A null user name gives "#null" through string concatenation.
	  if (type == SecurityMemberType.USER) {
		return SecurityMember.toUserMemberName(name);
	  }
	  return name;
  }
}
