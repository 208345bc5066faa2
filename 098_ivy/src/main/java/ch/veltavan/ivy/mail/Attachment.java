/*
 * Builds Attachment values through a mutable fluent builder that create() starts with the
 * attachment disposition already set. The file, dataSource and contentObject methods each replace
 * the one data handler, so the last of them called wins. toAttachment hands the current contentId,
 * disposition, filename and handler to AttachmentImpl, and unset fields go through as null.
 */
package ch.veltavan.ivy.mail;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.mail.impl.AttachmentImpl;
import ch.veltavan.ivy.mail.impl.MailDataHandlerUtil;

import java.io.File;
import java.nio.file.Path;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Part;

/**
 * Email attachment
 *
 */
public interface Attachment {

  static Builder create() {
    return new Builder().disposition(Part.ATTACHMENT);
  }

  class Builder {

    private String contentId;
    private String disposition;
    private String filename;
    private DataHandler dataHandler;

    public Builder disposition(String disposition) {
      this.disposition = disposition;
      return this;
    }

    public Builder dispositionInline() {
      return disposition(Part.INLINE);
    }

    public Builder contentId(String contentId) {
      this.contentId = contentId;
      return this;
    }

    public Builder file(File file) {
      return this.file(file.toPath());
    }

    public Builder file(Path file) {
      this.dataHandler = MailDataHandlerUtil.getDataHandlerFor(file);
      // The file name is taken from the path only if no name was set before, so filename("a.pdf")
      // then file(Path.of("/tmp/r.pdf")) keeps "a.pdf", while the reverse order gives "r.pdf"
      // first and then "a.pdf".
      if(filename == null) {
        filename(file.getFileName().toString());
      }
      return this;
    }

    public Builder dataSource(DataSource dataSource) {
      this.dataHandler = new DataHandler(dataSource);
      return this;
    }

    public Builder filename(String filename) {
      this.filename = filename;
      return this;
    }

    public Builder contentObject(ContentObjectValue contentObjectValue) {
      this.dataHandler = MailDataHandlerUtil.getDataHandlerFor(contentObjectValue);
      return this;
    }

    public Attachment toAttachment() {
      return new AttachmentImpl(contentId, disposition, filename, dataHandler);
    }
  }

}
