/*
 * Describes an e-mail through read-only accessors and supplies a fluent builder to assemble one.
 * Callers get a fresh builder from create(), chain setters that each return a builder, and finish
 * with toMailMessage(). The concrete builder comes from MailMessageImpl.
 */
package ch.veltavan.ivy.mail;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.mail.impl.MailMessageImpl;

import java.util.List;
import java.util.Map;

/**
 * This class represents an e-mail with sender, recipients, subject, a text or HTML content,
 * a list of attachments and additional headers. Use {@link #create()} to build a new message.
 */
@PublicAPI
public interface MailMessage
{
  @PublicAPI
  String from();
  @PublicAPI
  List<String> to();  
  @PublicAPI
  List<String> cc();
  @PublicAPI
  List<String> bcc();

  @PublicAPI
  List<String> replyTo();
  
  @PublicAPI
  String subject();
  @PublicAPI
  String content();
  @PublicAPI
  String contentType();
  @PublicAPI
  List<MailAttachment> attachments();

  @PublicAPI
  Map<String, String> headers();

  @PublicAPI
  public static Builder create()
  {
    // Each call returns a new builder instance, so separate messages never share builder state.
    return new MailMessageImpl.BuilderImpl();
  }

  @PublicAPI
  public static interface Builder
  {
    @PublicAPI
    public Builder from(String from);

    @PublicAPI
    default Builder to(String... to)
    {
      // List.of throws NullPointerException if the array or any element is null, and yields an
      // unmodifiable list; the cc, bcc, replyTo and attachments overloads below behave the same
      // way.
      return to(List.of(to));
    }

    @PublicAPI
    public Builder to(List<String> to);

    @PublicAPI
    default Builder cc(String... cc)
    {
      return cc(List.of(cc));
    }

    @PublicAPI
    public Builder cc(List<String> cc);

    @PublicAPI
    default Builder bcc(String... bcc)
    {
      return bcc(List.of(bcc));
    }

    @PublicAPI
    public Builder bcc(List<String> bcc);

    @PublicAPI
    default Builder replyTo(String... replyTo)
    {
      return replyTo(List.of(replyTo));
    }

    @PublicAPI
    public Builder replyTo(List<String> replyTo);

    @PublicAPI
    public Builder subject(String subject);

    @PublicAPI
    public Builder textContent(String content);

    @PublicAPI
    public Builder htmlContent(String content);

    @PublicAPI
    default Builder attachments(MailAttachment... attachments)
    {
      return attachments(List.of(attachments));
    }

    @PublicAPI
    public Builder attachments(List<MailAttachment> attachments);

    /**
     * Takes one name and value per call, so several headers need repeated calls.
     */
    @PublicAPI
    public Builder header(String name, String value);

    @PublicAPI
    public MailMessage toMailMessage();
  }
}
