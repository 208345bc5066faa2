/*
 * Refactors the scripts of a mail step: the message body macro, every header macro and every
 * attachment script, all with the configurator's script model. Each part is read from the element,
 * rebuilt by a helper and stored back through the visitor's refactorElement with a getter/setter
 * pair. Headers and attachments are rebuilt as new containers from the refactored entries.
 */
package ch.veltavan.ivy.process.config.script.refactor.activity;

import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ElementRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.activity.value.email.Headers;
import ch.veltavan.ivy.process.model.element.activity.value.email.Message;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import java.util.Map;
import java.util.stream.Collectors;

public class EMailRefactorer extends ElementRefactorer<EmailConfigurator>
{

  public EMailRefactorer(EmailConfigurator configurator, ScriptRefactorVisitor visitor)
  {
    super(configurator, visitor);
  }
  
  @Override
  protected void refactorSpecific()
  {
    EMail element = configurator.getElement();
    // The three parts do not depend on one another; each is read and written back on its own.
    refactorMessage(element);
    refactorHeders(element);
    refactorAttachments(element);
  }  
  
  private void refactorMessage(EMail element)
  {
    visitor.refactorElement(element, EMail::getMessage, EMail::setMessage, this::refactorBody);
  }  
  
  private Message refactorBody(Message message)
  {
    // Only the body macro is replaced; the rest of the message is carried over by
    // message.body(...).
    return message.body(visitor.refactorMacro(message.body(), configurator.scriptModel));
  }
  
  private void refactorHeders(EMail element)
  {
    visitor.refactorElement(element, EMail::getHeaders, EMail::setHeaders, this::refactorHeaders);
  }
  
  private Headers refactorHeaders(Headers headers)
  {
    // Keys come from the entry set of a map and are not changed by refactorHeader, so
    // Collectors.toMap meets no duplicate key. For example, SUBJECT and TO map back to SUBJECT and
    // TO with refactored macros.
    return new Headers(headers.asMap().entrySet().stream()
            .map(this::refactorHeader)
            .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue())));
  }

  /**
   * Keeps the header field as it is and refactors only its macro value.
   */
  private Map.Entry<Headers.HeaderFields, MacroExpression> refactorHeader(Map.Entry<Headers.HeaderFields, MacroExpression> header)
  {
    var refactoredMacro = visitor.refactorMacro(header.getValue(), configurator.scriptModel);
    return Map.entry(header.getKey(), refactoredMacro);
  }
  
  private void refactorAttachments(EMail element)
  {
    visitor.refactorElement(element, EMail::getAttachments, EMail::setAttachments, this::refactorAttachments);
  }
  
  private Attachments refactorAttachments(Attachments attachments)
  {
    // Stream order is kept by toList, so attachments stay in their original order.
    return new Attachments(attachments.stream()
            .map(this::refactorAttachment)
            .collect(Collectors.toList()));
  }
  
  /**
   * Each attachment is a script, not a macro, so it is refactored as a whole expression.
   */
  private IvyScriptExpression refactorAttachment(IvyScriptExpression attachment)
  {
    return visitor.refactorScript(attachment, configurator.scriptModel);
  }

}
