/*
 * Builds the value a caller supplies to create a role. create checks and trims the name and
 * returns a builder, the setters change the builder's own fields and return the same builder for
 * chaining, and toNewRole copies the current builder state into an immutable record.
 */
package ch.veltavan.ivy.security.role.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.role.NewRole;

import org.apache.commons.lang3.StringUtils;

public record NewRoleImpl(String name, String displayName, String description,
    String externalName, IRole parentRole, boolean isDynamic) implements NewRole {

    public static Builder create(String name) {
      // The blank check runs on the raw argument and trimming follows, so " sales " passes and is
      // stored as "sales", which is then also the default display name.
      API.checkParameterNotBlank(name, "name");
      name = StringUtils.trimToEmpty(name);
      return new BuilderImpl(name);
    }


    public static final class BuilderImpl implements Builder {

      private final String name;
      private String displayName;
      private String description;
      private String externalName;
      private IRole parentRole;
      /**
       * Roles start out dynamic; staticRole() is the only way to change this, and no setter turns
       * it back to true.
       */
      private boolean isDynamic = true;

      private BuilderImpl(String name) {
        this.name = name;
        // The display name defaults to the trimmed role name, but displayName(null) overwrites it
        // with null.
        this.displayName = name;
      }

      @Override
      public NewRole toNewRole() {
        // Each call creates a new record from the fields as they are now, so later setter calls do
        // not alter records already returned.
        return new NewRoleImpl(this.name, this.displayName, this.description, this.externalName, this.parentRole, this.isDynamic);
      }

      @Override
      public Builder displayName(String displayName) {
        this.displayName = displayName;
        return this;
      }

      @Override
      public Builder description(String description) {
        this.description = description;
        return this;
      }

      @Override
      public Builder externalName(String externalName) {
        this.externalName = externalName;
        return this;
      }

      @Override
      public Builder parentRole(IRole parentRole) {
        // Only the parent role argument is checked here; the other setters store null as given.
        API.checkParameterNotNull(parentRole, "parentRole");
        this.parentRole = parentRole;
        return this;
      }

      @Override
      public Builder staticRole() {
        this.isDynamic = false;
        return this;
      }
    }
}
