package ch.veltavan.ui.model.validation;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IMarker;

/**
 * The validation messages of a model. Immutable; {@link #add(ValidationState)} returns a new
 * state.
 */
public class ValidationState {

  /**
   * No messages.
   */
  public static final ValidationState SUCCESS = new ValidationState(Collections.emptyList());

  private final List<IvyValidationMessage> messages;

  public ValidationState(List<IvyValidationMessage> messages) {
    this.messages = Collections.unmodifiableList(new ArrayList<>(messages));
  }

  public List<IvyValidationMessage> getMessages() {
    return messages;
  }

  /**
   * The messages of this state followed by those of the other.
   */
  public ValidationState add(ValidationState other) {
    if (other == null || other.messages.isEmpty()) {
      return this;
    }
    if (messages.isEmpty()) {
      return other;
    }
    List<IvyValidationMessage> all = new ArrayList<>(messages);
    all.addAll(other.messages);
    return new ValidationState(all);
  }

  public boolean isSuccess() {
    return messages.isEmpty();
  }

  /**
   * The highest {@link IMarker} severity of the messages, or -1 without messages.
   */
  public int getSeverity() {
    int severity = -1;
    for (IvyValidationMessage message : messages) {
      severity = Math.max(severity, message.getSeverity());
    }
    return severity;
  }

  /**
   * The messages of the highest severity, one per line.
   */
  public String getMessagesText() {
    int severity = getSeverity();
    StringBuilder text = new StringBuilder();
    for (IvyValidationMessage message : messages) {
      if (message.getSeverity() == severity) {
        if (text.length() > 0) {
          text.append('\n');
        }
        text.append(message.getMessage());
      }
    }
    return text.toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ValidationState)) {
      return false;
    }
    return messages.equals(((ValidationState) obj).messages);
  }

  @Override
  public int hashCode() {
    return messages.hashCode();
  }

  @Override
  public String toString() {
    return "ValidationState " + messages;
  }

}
