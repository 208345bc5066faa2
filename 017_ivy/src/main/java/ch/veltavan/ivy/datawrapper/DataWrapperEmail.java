/*
 * Sums up an e-mail activity in two info entries. MailHeader holds the six header fields, one per
 * line, and MailContent holds the message followed by any attachments.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * DataWrapper for e-mail activities
 *
 */
public class DataWrapperEmail extends DataWrapperNode<EMail> {

  /**
   * @param eMail The given EMail element.
   * @param motherProject the project related to the element
   */
  public DataWrapperEmail(EMail eMail, IIvyProject motherProject) {
    super(eMail, motherProject);
  }

  /**
   * @see ch.veltavan.ivy.datawrapper.DataWrapper#getCompleteInfo() Gets the complete information about the Email
   *      element
   */
  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    Headers headers = getElement().getHeaders();
    StringBuffer buffer = new StringBuffer();

    // Each label after the first is preceded by a newline, so the header entry has exactly six
    // lines with no leading blank line.
    buffer.append("From: " + headers.getFrom());
    buffer.append("\nReply to: " + headers.getReplyTo());
    buffer.append("\nTo: " + headers.getTo());
    buffer.append("\nCC: " + headers.getCC());
    buffer.append("\nBCC: " + headers.getBCC());
    buffer.append("\nSubject: " + headers.getSubject());
    infoMap.put("MailHeader", buffer.toString());

    // A fresh buffer keeps the content apart from the header; unlike the header, it starts with a
    // newline before Message.
    buffer = new StringBuffer();
    buffer.append("\nMessage: " + getElement().getMessage());

    Attachments attach = getElement().getAttachments();
    // The Attachments line is added only when there is at least one attachment; each attachment's
    // raw expression is joined with a comma and a space, so two give "a, b".
    if (!attach.isEmpty()) {
      String files =
              attach.asList().stream().map(IvyScriptExpression::getRawExpression).collect(Collectors.joining(", "));
      buffer.append("\nAttachments: " + files);
    }
    infoMap.put("MailContent", buffer.toString());
  }

}
