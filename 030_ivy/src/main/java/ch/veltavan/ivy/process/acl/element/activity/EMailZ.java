/*
 * Exposes an e-mail activity's headers, message, attachments and missing-attachment flag, all kept
 * together in one BEAN_CONFIG aspect. Exception handling is kept in a separate aspect. Reads parse
 * BEAN_CONFIG through a fresh EMailConfigConverter. Writes go through modify, which parses the
 * current text, applies one change and stores the converter's raw text back, so every setter
 * rewrites the whole aspect.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.activity.value.email.EMailConfigConverter;
import ch.veltavan.ivy.process.acl.element.value.ExceptionConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.MailContentType;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.function.Consumer;

public class EMailZ extends ProcessElementZ implements EMail
{
  public EMailZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public Headers getHeaders()
  {
    return getConverter().readHeaders();
  }

  @Override
  public void setHeaders(Headers headers)
  {
    API.checkParameterNotNull(headers, "headers");
    modify(c -> c.writeHeaders(headers));
  }

  @Override
  public Message getMessage()
  {
    EMailConfigConverter c = getConverter();
    // Body and content type come from one converter, so both reflect the same read of the aspect.
    return new Message(c.readMessage(), new MailContentType(c.readContentType()));
  }

  @Override
  public void setMessage(Message message)
  {
     API.checkParameterNotNull(message, "message");
     // Both message parts change inside one modify call, so the aspect is written only once.
     modify(c -> {
       c.writeMessage(message.body());
       c.writeContentType(message.contentType().type());
     });
  }

  @Override
  public Attachments getAttachments()
  {
    return getConverter().readAttachments();
  }
  
  @Override
  public void setAttachments(Attachments attachments)
  {
    API.checkParameterNotNull(attachments, "attachments");
    modify(c -> c.writeAttachments(attachments));
  }
  
  @Override
  public boolean doFailIfAttachmentIsMissing()
  {
    return getConverter().readFailIfAttachmentIsMissingFlag();
  }
  
  @Override
  public void setFailItAttachmentIsMissing(boolean failIfMissing)
  {
    modify(c -> c.writeFailIfAttachmentIsMissing(failIfMissing));
  }
  
  private EMailConfigConverter getConverter()
  {
    // Built from the aspect text current at the moment of the call; nothing is cached.
    return new EMailConfigConverter(findAspect(Aspects.BEAN_CONFIG));
  }
  
  private void modify(Consumer<EMailConfigConverter> modification)
  {
    // Read, change, write back: the change is applied to a converter parsed from the current
    // aspect, and its raw text replaces the whole aspect.
    EMailConfigConverter converter = getConverter();
    modification.accept(converter);
    setAspect(Aspects.BEAN_CONFIG, converter.raw());
  }
  
  @Override
  public IgnoreableExceptionConfig getTechnicalException()
  {
    // IVY_ERROR_EMAIL is handed to the converter together with the EXCEPTION_HANDLER aspect text.
    return new ExceptionConfigConverter(findAspect(Aspects.EXCEPTION_HANDLER)).toIgnoreException(ErrorCode.IVY_ERROR_EMAIL);
  }
  
  @Override
  public void setTechnicalException(IgnoreableExceptionConfig wsException)
  {
    setAspect(Aspects.EXCEPTION_HANDLER, ExceptionConfigConverter.toExceptionAspect(wsException));
  }

}
