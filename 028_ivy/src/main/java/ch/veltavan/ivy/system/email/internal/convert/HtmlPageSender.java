/*
 * Builds and sends one html mail from a web page. The Builder collects the mail client, recipient
 * addresses, page URI, locale and fallback subject, and toSender passes them to a sender. send
 * resolves the page URI, runs HtmlPageToHtmlMailConverter in a try-with-resources block, and mails
 * the result only when the converter reports content. The subject is the page title, or the
 * default subject when that title is empty.
 */
package ch.veltavan.ivy.system.email.internal.convert;

import ch.veltavan.ivy.components.config.EmailConfiguration;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.mail.MailClient;
import ch.veltavan.ivy.mail.MailMessage;
import ch.veltavan.ivy.request.EngineUriResolver;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads an html page from an uri as mail content, converts this html page to an html mail with inline attachments
 * and sends this mail
 */
public class HtmlPageSender {
  
  private final MailClient mailClient;
  private final List<String> mailAddresses;
  private final URI contentUri;
  private final Locale locale;
  private final String defaultMailSubject;

  private HtmlPageSender(MailClient mailClient, List<String> mailAddresses, URI contentUri, Locale locale,
                         String defaultSubject) {
    this.mailClient = mailClient;
    this.mailAddresses = mailAddresses;
    this.contentUri = contentUri;
    this.locale = locale;
    this.defaultMailSubject = defaultSubject;
  }

  public void send() {
    // The page URI is resolved against the engine's local base, so a relative path becomes an
    // absolute address. Both the external and the local resolvers are handed on, so links can be
    // expanded for recipients while resources are fetched locally.
    URI absoluteContentUri = EngineUriResolver.instance().local().resolve(this.contentUri);
    var uriConfiguration = new UriConfiguration(absoluteContentUri, EngineUriResolver.instance().external(), EngineUriResolver.instance().local());
    try (var converter = new HtmlPageToHtmlMailConverter(uriConfiguration, locale)) {
      var result = converter.convert();
      // A redirected page yields Result.EMPTY, so in that case nothing is sent and no exception is
      // raised.
      if (result.isMailContentAvailable()) {
        // Sending has to happen inside the try block, because closing the converter deletes the
        // temporary files that the inline attachments point to.
        sendMail(result);
      }
    }
  }

  private void sendMail(HtmlPageToHtmlMailConverter.Result result) {
    EmailConfiguration emailConfig = result.config();
    // Any failure while building or sending the message is rethrown wrapped in an unchecked
    // RuntimeException.
    try {
      MailMessage mailMessage = MailMessage.create()
          .from(IConfiguration.instance().getOrDefault("EMail.Server.MailAddress"))
          .to(mailAddresses)
          .attachments(result.attachments())
          .htmlContent(emailConfig.getMessageContent())
          .subject(getMailSubject(emailConfig)).toMailMessage();

      mailClient.send(mailMessage);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private String getMailSubject(EmailConfiguration emailConfig) {
    // A null or empty title falls back to the default. For example, "<title>  </title>" trims to
    // "" and so gives defaultMailSubject.
    if (StringUtils.isEmpty(emailConfig.getSubject())) {
      return this.defaultMailSubject;
    }
    return emailConfig.getSubject();
  }

  public static Builder create() {
    return new Builder();
  }

  public static final class Builder {
    private MailClient mailClient;
    private List<String> mails = new ArrayList<>();
    private URI contentUri;
    private Locale locale;
    private String defaultSubject;

    public Builder mailClient(MailClient mailClient) {
      this.mailClient = mailClient;
      return this;
    }

    /**
     * Each call appends one address; duplicates are kept and no check is made on the value.
     */
    public Builder mail(String mail) {
      this.mails.add(mail);
      return this;
    }

    /**
     * Entries are appended to any addresses added earlier, so repeated calls accumulate.
     */
    public Builder mail(List<String> mails) {
      mails.forEach(this::mail);
      return this;
    }

    public Builder contentUri(URI contentUri) {
      this.contentUri = contentUri;
      return this;
    }
    
    public Builder locale(Locale locale) {
      this.locale = locale;
      return this;
    }

    public Builder defaultSubject(String defaultSubject) {
      this.defaultSubject = defaultSubject;
      return this;
    }

    public HtmlPageSender toSender() {
      // The builder's own address list is handed to the sender.
      return new HtmlPageSender(mailClient, mails, contentUri, locale, defaultSubject);
    }
  }
}
