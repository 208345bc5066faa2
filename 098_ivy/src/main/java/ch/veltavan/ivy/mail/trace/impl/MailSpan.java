/*
 * Describes one mail send as a trace span. name() labels it with the configured host, and
 * attributes() records the server URL, the message text or each top-level body part with its
 * headers, and every message header.
 */
package ch.veltavan.ivy.mail.trace.impl;

import ch.veltavan.ivy.mail.impl.MailClientConfig;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;

import jakarta.mail.BodyPart;
import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailSpan implements SpanInstance<Void>
{
  private final String protocol;
  private final MailClientConfig config;
  private final MimeMessage message;

  public MailSpan(String protocol, MailClientConfig config, MimeMessage message)
  {
    this.protocol = protocol;
    this.config = config;
    this.message = message;    
  }

  @Override
  public String name()
  {
    return "Mail Server "+config.host();
  }

  @Override
  public List<Attribute> attributes()
  {
    try
    {
      var attributes = new ArrayList<Attribute>();
      attributes.add(Attribute.attribute("mail.url", protocol+"://"+config.host()+":"+config.port()));
      Object content;
      if((content = message.getContent()) instanceof MimeMultipart mp) {
        for (int i = 0; i < mp.getCount(); i++) {
          // Keys carry the part index, so a Content-Type header of the first part becomes
          // mail.content.part.0.Content-Type.
          var keyPrefix = "mail.content.part."+i+".";
          BodyPart part = mp.getBodyPart(i);
          for (Header header : Collections.list(part.getAllHeaders())) {
            attributes.add(Attribute.attribute(keyPrefix+header.getName(), header.getValue()));
          }
          attributes.add(Attribute.attribute(keyPrefix+"content", toContent(part.getContent())));
        }
      } else {
        attributes.add(Attribute.attribute("mail.content", toContent(content)));
      }
      // A header that occurs more than once adds one attribute per occurrence under the same key.
      for (Header header : Collections.list(message.getAllHeaders())) {
        attributes.add(Attribute.attribute("mail.header."+header.getName(), header.getValue()));
      }
      return attributes;
    }
    catch (IOException | MessagingException ex)
    {
      // Any read failure fails the whole call; no partial list is returned.
      throw new RuntimeException(ex);
    }
  }

  private String toContent(Object content)
  {
    // A stream is closed unread, so its bytes are never recorded and it ends as "...".
    if (content instanceof InputStream is) {
      try
      {
        is.close();
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    if (content instanceof String s) {
      // Text over 500 characters is cut to 497 characters plus "...".
      return StringUtils.abbreviate(s, 500);
    }
    // Nested multiparts, other objects and null all show as "...".
    return "...";
  }
}
