/*
 * Copies messages from a facelet validation result into an Ivy validation result. Messages are
 * read from the result's reporter; any registered filter can drop a message, and the rest are
 * mapped by severity. High severity becomes an error, normal becomes a warning, and any other
 * severity is dropped. Kept messages get their line number and character range as attributes.
 */
package ch.veltavan.ivy.dialog.jsf.validation.view;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;

class FaceletValidationResultConverter
{
  private final IvyValidationResult targetResult;
  /**
   * A message is dropped as soon as one filter returns true; the order in which filters are tried
   * does not matter.
   */
  private final Set<ValidationMessageFilter> filters;

  public FaceletValidationResultConverter(IvyValidationResult targetResult)
  {
    this.targetResult = targetResult;
    this.filters = new HashSet<>();
  }

  public void addFilter(ValidationMessageFilter filter)
  {
    this.filters.add(filter);
  }

  @SuppressWarnings("rawtypes")
  public void appendMessagesFrom(ValidationResult faceletResult)
  {
    // A null progress monitor is passed to getReporter; a null message list means nothing to copy.
    IReporter reporter = faceletResult.getReporter(null);
    List messages = reporter.getMessages();
    if (messages == null)
    {
      return;
    }
    for (Object messageObject : messages)
    {
      // Entries that are not IMessage instances are ignored.
      if (messageObject instanceof IMessage)
      {
        addMessageToResult((IMessage) messageObject);
      }
    }
  }

  private void addMessageToResult(IMessage message)
  {
    for (ValidationMessageFilter filter : filters)
    {
      if (filter.doFilter(message))
      {
        return;
      }
    }
    IvyValidationMessage msg = createMessageWithSeverity(message);
    // Null here means the severity was neither high nor normal, so nothing was added and no
    // attributes are set.
    if (msg != null)
    {
      msg.setAttribute("lineNumber", message.getLineNumber());
      msg.setAttribute("charStart", message.getOffset());
      // The end offset is exclusive: offset 40 with length 5 gives charEnd 45.
      msg.setAttribute("charEnd", message.getOffset() + message.getLength());
    }
  }

  private IvyValidationMessage createMessageWithSeverity(IMessage message)
  {
    if (IMessage.HIGH_SEVERITY == message.getSeverity())
    {
      return this.targetResult.addValidationError(message.getText());
    }
    else if (IMessage.NORMAL_SEVERITY == message.getSeverity())
    {
      return this.targetResult.addValidationWarning(message.getText());
    }
    return null;
  }

  interface ValidationMessageFilter
  {
    boolean doFilter(IMessage message);
  }

}
