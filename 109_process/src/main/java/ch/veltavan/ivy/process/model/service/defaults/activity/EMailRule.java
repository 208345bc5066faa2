/*
 * Default rule for EMail activities, presetting headers, message, attachments, the
 * missing-attachment flag and the technical error handling tied to the email error code.
 */
package ch.veltavan.ivy.process.model.service.defaults.activity;

import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class EMailRule extends DefaultInscriptionService.TypedDefaultValueRule<EMail> {

  public EMailRule() {
    super(EMail.class);
  }

  @Override
  public void setStaticDefaults(EMail element) {
    // Headers and Attachments get a new instance for each element, while the message uses the
    // shared Message.EMPTY constant.
    element.setHeaders(new Headers());
    element.setMessage(Message.EMPTY);
    element.setAttachments(new Attachments());
    element.setFailItAttachmentIsMissing(false);
    element.setTechnicalException(IgnoreableExceptionConfig.createDefault(ErrorCode.IVY_ERROR_EMAIL));
  }
}
