/*
 * Record carrying a mail attachment's content id, disposition, file name and content data handler.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.mail.Attachment;

import javax.activation.DataHandler;

/**
 * Default implementation of a {@link Attachment}.
 * 
 */
public record AttachmentImpl(
    String contentId,
    String disposition,
    String fileName,
    DataHandler dataHandler)
    implements Attachment {

  @Override
  public String toString() {
    // The data handler is left out; only the three string fields appear.
    return "Attachment[" +
              "contentId=" + contentId +
              " disposition=" + disposition +
              " fileName=" + fileName +
            "]";
  }

}
