/*
 * Fluent builder that gathers a message's location, severity and file over chained calls, then
 * makes the message once its text is given. Each setter overwrites its field and returns this same
 * builder. The text call ends the chain by wrapping path, range and position into one location.
 */
package ch.veltavan.ivy.project.validation.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.MessageBuilder;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Position;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.PositionRange;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Severity;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

import java.net.URI;

@SuppressWarnings("removal")
public class MessageBuilderImpl implements MessageBuilder {

  private Path path;
  private TextRange range;
  private PositionRange position;
  private Severity severity;
  private URI file;

  @Override
  public MessageBuilder path(Path path) {
    this.path = path;
    return this;
  }

  @Override
  public MessageBuilder range(int start, int end) {
    // Replaces any earlier range; start and end are stored as given, with no check on their order.
    this.range = new TextRangeImpl(start, end);
    return this;
  }

  @Override
  public MessageBuilder file(URI file) {
    this.file = file;
    return this;
  }

  @Override
  public MessageBuilder severity(Severity severity) {
    this.severity = severity;
    return this;
  }

  @Override
  public Message text(String text) {
    // Any field never set stays null in the new message; the builder is not reset, so a later text
    // call reuses every earlier setting.
    return new MessageImpl(new LocationImpl(path, range, position), file, severity, text);
  }

  @Override
  public MessageBuilder position(Position start, Position end) {
    this.position = new PositionRangeImpl(start, end);
    return this;
  }
}
