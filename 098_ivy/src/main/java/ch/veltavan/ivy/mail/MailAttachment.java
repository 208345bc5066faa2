package ch.veltavan.ivy.mail;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.io.DataStreamProvider;
import ch.veltavan.ivy.mail.impl.MailAttachmentImpl;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * Metadata of a mail attachment. The content itself is pulled from its source when a mail is sent,
 * not when the attachment is built.
 */
@PublicAPI
public interface MailAttachment
{
  /**
   * The content-id of this attachment
   * @return a content-id or null
   */
  @PublicAPI
  String contentId();

  /**
   * The disposition of this attachment
   * @return e.g. "inline" or "attachment"
   */
  @PublicAPI
  String disposition();

  /**
   * File-Name of this attachment
   * @return the fileName or null
   */
  @PublicAPI
  String fileName();

  /**
   * Create a fluent builder for a new mail attachment. The attachment will be created on the fly
   * when sending an e-mail.
   * @return a fluent builder for mail attachments
   */
  @PublicAPI
  static Builder create()
  {
    // The builder starts with disposition "attachment" and no content id or file name. Calling
    // inline switches the disposition.
    return new MailAttachmentImpl.BuilderImpl();
  }

  /**
   * Create an attachment that will get content from the given data stream on the fly. This method
   * is a convenience method, equivalent to <p>
   * <pre><code>
   * MailAttachment.create().dataStream(dataStream).toMailAttachment()
   * </code></pre>
   * @param dataStream the source for the data
   * @return a mail attachment
   */
  @PublicAPI
  static MailAttachment create(DataStreamProvider dataStream)
  {
    // The provider's dataStream() is called right here, once. Only the stream itself is opened
    // again each time the attachment is read.
    return new MailAttachmentImpl.BuilderImpl().dataStream(dataStream).toMailAttachment();
  }

  /**
   * Each content setter replaces the previous one, so the last call among file, dataStream and
   * inputStream wins. If none is called, the attachment has no content.
   */
  @PublicAPI
  interface Builder
  {

    /**
     * Make an inline attachment that is referenceable in the mail body
     * @param contentId the content-id to reference from the body: <pre>&lt;img src="cid:yourFileId"&gt;</pre>
     * @return this builder for chaining
     */
    @PublicAPI
    Builder inline(String contentId);

    /**
     * Make the attachment downloadable with the given filename. Mail clients will
     * render this as download.
     * @param fileName the file name to use
     * @return this attachment builder
     */
    @PublicAPI
    Builder fileName(String fileName);

    /**
     * Include the contents of the given file as attachment
     * @param file path to the file containing the attachment contents
     * @return this attachment builder
     */
    @PublicAPI
    Builder file(Path file);

    /**
     * Include the contents of the given data stream as attachment
     * @param dataStreamProvider provider for the data stream, we will reopen the stream for the
     *        attachment content on the fly when sending the e-mail
     * @return this attachment builder
     */
    @PublicAPI
    Builder dataStream(DataStreamProvider dataStreamProvider);

    /**
     * Include the contents of the given stream supplier as attachment
     * @param inputStream supplier for the InputStream containing the attachment
     *          contents, we will reopen the stream for the attachment content on the fly when sending the e-mail
     * @param contentType the content type / MIME type of the data in the input stream.
     *          You might consider using {@link ch.veltavan.util.mime.MimeTypeEvaluator} to guess this.
     * @return this attachment builder
     */
    @PublicAPI
    Builder inputStream(Supplier<InputStream> inputStream, String contentType);

    /**
     * Create the final mail attachment. Start sending e-mails with this attachment afterwards.
     * @return the created mail attachment
     */
    @PublicAPI
    MailAttachment toMailAttachment();

  }

}
