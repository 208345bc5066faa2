/*
 * Access permissions for start events: the inherited roles and exception configuration, plus a
 * flag that allows anonymous users. Instances are never changed in place; each setter-like method
 * builds a new object from the current roles(), exception() and flag, with one value replaced. The
 * constructor is private, so callers start from the nested Builder, which collects the same three
 * values with defaults.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class StartAccessPermissions extends AccessPermissions {

  private final boolean anonymous;

  private StartAccessPermissions(List<String> roles, boolean anonymous, IgnoreableExceptionConfig exception) {
    super(roles, exception);
    this.anonymous = anonymous;
  }

  public boolean anonymous() {
    return anonymous;
  }

  public StartAccessPermissions allowAnonymous(boolean allowAnonymous) {
    return new StartAccessPermissions(roles(), allowAnonymous, exception());
  }

  @Override
  public StartAccessPermissions roles(List<String> roles) {
    return new StartAccessPermissions(roles, anonymous, exception());
  }

  /**
   * The varargs form wraps the roles in the unmodifiable list returned by Stream.toList and
   * replaces any previous roles.
   */
  public StartAccessPermissions roles(String... roles) {
    return new StartAccessPermissions(Stream.of(roles).toList(), anonymous, exception());
  }

  /**
   * Replaces all roles with a list holding just this one role.
   */
  @Override
  public StartAccessPermissions setRole(String role) {
    return roles(role);
  }

  /**
   * Only workflow users may start when anonymous users may not.
   */
  public boolean onlyWorkflowUsers() {
    return !anonymous;
  }

  /**
   * Works through the inverted anonymous flag, so setOnlyWorkflowUsers(true) yields anonymous
   * false.
   */
  public StartAccessPermissions setOnlyWorkflowUsers(boolean wfUsersOnly) {
    return allowAnonymous(!wfUsersOnly);
  }

  @Override
  public StartAccessPermissions exception(IgnoreableExceptionConfig ex) {
    return new StartAccessPermissions(roles(), anonymous, ex);
  }

  /**
   * Requires the exact same class and equal inherited state before comparing the anonymous flag;
   * hashCode mixes in the same flag, so the two stay consistent.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    if (!super.equals(obj)) {
      return false;
    }
    StartAccessPermissions other = (StartAccessPermissions) obj;
    if (anonymous == other.anonymous) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), anonymous);
  }

  @Override
  public String toString() {
    return super.toString() + " /anonymous=" + anonymous;
  }

  /**
   * Uses the builder defaults, so the result denies anonymous access and keeps the default
   * exception config.
   */
  public static StartAccessPermissions forRoles(String... roles) {
    return create().roles(roles).toPermissions();
  }

  public static Builder create() {
    return new Builder();
  }

  public static class Builder {

    /**
     * Defaults are no roles, no anonymous access, and an exception config created as ignored for
     * the IVY_SECURITY_FORBIDDEN error code.
     */
    private List<String> roles = new ArrayList<>();
    private boolean anonymous = false;
    private IgnoreableExceptionConfig exception = IgnoreableExceptionConfig.createIgnored(ErrorCode.IVY_SECURITY_FORBIDDEN);

    public Builder roles(List<String> roles) {
      this.roles = roles;
      return this;
    }

    public Builder roles(String... roles) {
      this.roles = Stream.of(roles).toList();
      return this;
    }

    public Builder anonymous() {
      this.anonymous = true;
      return this;
    }

    public Builder anonymous(boolean anonymous) {
      this.anonymous = anonymous;
      return this;
    }

    public Builder exception(IgnoreableExceptionConfig exception) {
      this.exception = exception;
      return this;
    }

    public StartAccessPermissions toPermissions() {
      return new StartAccessPermissions(roles, anonymous, exception);
    }
  }

}
