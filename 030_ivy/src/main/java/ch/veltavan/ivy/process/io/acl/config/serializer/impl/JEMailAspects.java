/*
 * Serialises the settings of an EMail element. toJson reacts only to the BEAN_CONFIG aspect and
 * expands it into five JSON fields read from the element's getters. fromJson takes each of those
 * five fields separately and sets the matching property on the element. The raw aspect string is
 * not used: the element object is both source and target.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JMacroExpression;
import ch.veltavan.ivy.process.io.acl.config.value.mail.JAttachments;
import ch.veltavan.ivy.process.io.acl.config.value.mail.JBoolean;
import ch.veltavan.ivy.process.io.acl.config.value.mail.JHeaders;
import ch.veltavan.ivy.process.io.acl.config.value.mail.JMailContentType;
import ch.veltavan.ivy.process.model.element.activity.EMail;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

public class JEMailAspects implements ConfigAspectSerializer
{
  /**
   * Field names of the JSON mail object. supports accepts them alongside BEAN_CONFIG so that each
   * field read back from JSON is routed here.
   */
  private static final List<String> MAIL_KEYS = List.of(MailKey.HEADERS,
          MailKey.MESSAGE,
          MailKey.CONTENT_TYPE,
          MailKey.ATTACHMENTS,
          MailKey.FAIL_MISSING
          );

  @Override
  public boolean supports(ConfKey cfg)
  {
    var isMail = cfg.node instanceof EMail;

    if (isMail && (cfg.name.equals(Aspects.BEAN_CONFIG) || MAIL_KEYS.contains(cfg.name)))
    {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey cfg, String value, NodeWriter parent)
  {
    var mail = ((EMail) cfg.node);
    // Other accepted names, including the five mail keys, produce no output here, so the fields
    // are written once, under the BEAN_CONFIG call.
    if (cfg.name.equals(Aspects.BEAN_CONFIG))
    {
      new JHeaders().toJson(mail.getHeaders()).ifPresent(parent.field(MailKey.HEADERS)::write);
      new JMacroExpression().toJson(mail.getMessage().body()).ifPresent(parent.field(MailKey.MESSAGE)::write);
      new JMailContentType().toJson(mail.getMessage().contentType()).ifPresent(parent.field(MailKey.CONTENT_TYPE)::write);
      new JAttachments().toJson(mail.getAttachments()).ifPresent(parent.field(MailKey.ATTACHMENTS)::write);
      new JBoolean().toJson(mail.doFailIfAttachmentIsMissing()).ifPresent(parent.field(MailKey.FAIL_MISSING)::write);
    }
  }

  @Override
  public void fromJson(ConfKey cfg, JsonNode node)
  {
    var mail = ((EMail) cfg.node);
    // A BEAN_CONFIG key passed here matches no case and changes nothing.
    switch (cfg.name)
    {
      case MailKey.HEADERS:
        new JHeaders().toValue(node).ifPresent(mail::setHeaders);
        break;

      case MailKey.MESSAGE:
        // Body and content type both live in the message. Each of these two cases therefore passes
        // the current message, updated by body(...) or contentType(...), back to setMessage.
        new JMacroExpression().toValue(node).ifPresent(body -> mail.setMessage(mail.getMessage().body(body)));
        break;

      case MailKey.CONTENT_TYPE:
        new JMailContentType().toValue(node).ifPresent(type -> mail.setMessage(mail.getMessage().contentType(type)));
        break;

      case MailKey.ATTACHMENTS:
        new JAttachments().toValue(node).ifPresent(mail::setAttachments);
        break;

      case MailKey.FAIL_MISSING:
        new JBoolean().toValue(node).ifPresent(mail::setFailItAttachmentIsMissing);
        break;
    }
  }
  
  private interface MailKey
  {
    String HEADERS = "headers";
    String MESSAGE = "message";
    String CONTENT_TYPE = "contentType";
    String ATTACHMENTS = "attachments";
    String FAIL_MISSING = "failIfMissingAttachments";
  }
}
