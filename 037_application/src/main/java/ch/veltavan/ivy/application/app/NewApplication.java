package ch.veltavan.ivy.application.app;

import ch.veltavan.ivy.security.ISecurityContext;

/**
 * What a new application is made of: its name, its security context (null: the default one) and
 * whether it is active (default: true).
 *
 * @see IApplicationRepository#create(NewApplication)
 */
public record NewApplication(String name, ISecurityContext securityContext, boolean active)
{
  /**
   * @param name the name of the new application
   * @return a builder for a new application
   */
  public static Builder create(String name)
  {
    return new Builder(name);
  }

  public static final class Builder
  {
    private final String name;
    private ISecurityContext securityContext;
    private boolean active = true;

    private Builder(String name)
    {
      this.name = name;
    }

    public Builder securityContext(ISecurityContext context)
    {
      this.securityContext = context;
      return this;
    }

    public Builder active(boolean isActive)
    {
      this.active = isActive;
      return this;
    }

    public NewApplication toNewApplication()
    {
      return new NewApplication(name, securityContext, active);
    }
  }
}
