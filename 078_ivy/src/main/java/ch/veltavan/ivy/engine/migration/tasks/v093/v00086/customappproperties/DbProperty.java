/*
 * Holds one property as an immutable record built through a fluent builder; setters may be called
 * in any order, and unset fields stay null.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00086.customappproperties;

import org.apache.commons.lang3.StringUtils;

public record DbProperty(String name, String value, String app, String env)
{
  public static Builder create()
  {
    return new Builder();
  }

  public static class Builder
  {
    private String name;
    private String value;
    private String app;
    private String env;

    public Builder name(String name)
    {
      this.name = name;
      return this;
    }

    public Builder app(String app)
    {
      this.app = app;
      return this;
    }

    public Builder env(String env)
    {
      this.env = env;
      return this;
    }

    public Builder value(String value)
    {
      // Values are trimmed on entry so they parse without surrounding whitespace, e.g. " 30 " is
      // stored as "30"; null stays null.
      this.value = StringUtils.trim(value);
      return this;
    }

    public DbProperty toDbProperty()
    {
      return new DbProperty(name, value, app, env);
    }
  }
}
