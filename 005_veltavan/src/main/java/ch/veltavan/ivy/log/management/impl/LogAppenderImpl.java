/*
 * Immutable appender view with a package-private builder. The builder starts from the appender
 * name and lets the service set type, target and state before calling build.
 */
package ch.veltavan.ivy.log.management.impl;

import ch.veltavan.ivy.log.management.LogAppender;

public record LogAppenderImpl(
    String name,
    String type,
    String target,
    String state) implements LogAppender
{
  static Builder builder(String appenderName)
  {
    return new Builder(appenderName);
  }

  static final class Builder
  {
    private final String name;
    private String type;
    private String target;
    private String state;

    private Builder(String appenderName)
    {
      this.name = appenderName;
    }

    Builder type(String newType)
    {
      this.type = newType;
      return this;
    }

    Builder target(String newTarget)
    {
      this.target = newTarget;
      return this;
    }

    Builder state(String newState)
    {
      this.state = newState;
      return this;
    }

    /**
     * Any field that was never set stays null in the built record.
     */
    LogAppender build()
    {
      return new LogAppenderImpl(name, type, target, state);
    }
  }
}
