/*
 * Immutable value for one health message, built through a fluent builder that fixes the severity
 * when it is created. The message and description default to empty strings, and the action link
 * defaults to null. The formatting overloads pass their text through MessageFormat before storing
 * it.
 */
package ch.veltavan.ivy.health.check.impl;

import ch.veltavan.ivy.health.check.HealthMessage;
import ch.veltavan.ivy.health.check.HealthSeverity;
import ch.veltavan.ivy.model.value.WebLink;

import java.text.MessageFormat;
import java.util.List;

public record HealthMessageImpl(HealthSeverity severity, String message, String description, WebLink actionLink)
        implements HealthMessage
{

  public static class BuilderImpl implements Builder
  {
    private final HealthSeverity severity;
    private String message = "";
    private String description = "";
    private WebLink actionLink;

    public BuilderImpl(HealthSeverity severity)
    {
      this.severity = severity;
    }

    @Override
    public Builder message(String message)
    {
      this.message = message;
      return this;
    }

    @Override
    public Builder message(String message, Object... args)
    {
      // MessageFormat rules apply: {0} becomes the first argument, and a single quote starts a
      // quoted section, so an apostrophe must be written as two quotes.
      return message(MessageFormat.format(message, args));
    }

    @Override
    public Builder description(String description)
    {
      this.description = description;
      return this;
    }

    @Override
    public Builder description(String description, Object... args)
    {
      return description(MessageFormat.format(description, args));
    }

    @Override
    public Builder actionLink(WebLink actionLink)
    {
      this.actionLink = actionLink;
      return this;
    }

    @Override
    public HealthMessage toMessage()
    {
      return new HealthMessageImpl(severity, message, description, actionLink);
    }

    @Override
    public List<HealthMessage> toMessageList()
    {
      // Wraps the single message in an immutable list, so callers must copy it before sorting or
      // adding.
      return List.of(toMessage());
    }

  }

}
