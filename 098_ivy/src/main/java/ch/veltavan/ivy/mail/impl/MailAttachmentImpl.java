/*
 * Immutable attachment record filled by BuilderImpl. The builder collects disposition, content-id,
 * file name and a lazily reading DataHandler, and toMailAttachment freezes them into the record.
 * Of file, inputStream and dataStream, the last call replaces any content set earlier; if none is
 * called, dataHandler stays null.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.io.DataStream;
import ch.veltavan.ivy.io.DataStreamProvider;
import ch.veltavan.ivy.mail.MailAttachment;

import jakarta.activation.DataHandler;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.Supplier;

public record MailAttachmentImpl(String contentId,
        String disposition,
        String fileName,
        DataHandler dataHandler) implements MailAttachment
{

  public static class BuilderImpl implements Builder
  {
    private String contentId;
    /**
     * Defaults to a downloadable attachment until inline() switches it.
     */
    private String disposition = "attachment";
    private String fileName;
    private DataHandler dataHandler;

    @Override
    public BuilderImpl inline(String contentId)
    {
      // Disposition and content-id are set together; fileName is independent and can be combined
      // with inline.
      this.disposition = "inline";
      this.contentId = contentId;
      return this;
    }

    @Override
    public BuilderImpl fileName(String fileName)
    {
      this.fileName = fileName;
      return this;
    }

    @Override
    public BuilderImpl file(Path file)
    {
      this.dataHandler = DataHandlerFactory.create(file);
      return this;
    }

    @Override
    public Builder inputStream(Supplier<InputStream> inputStream, String contentType)
    {
      this.dataHandler = DataHandlerFactory.create(inputStream, contentType, "");
      return this;
    }

    @Override
    public Builder dataStream(DataStreamProvider dataStreamProvider)
    {
      // The provider is asked for its DataStream now, at build time, while the stream itself is
      // opened only when the mail is written.
      DataStream dataStream = dataStreamProvider.dataStream();
      this.dataHandler = DataHandlerFactory.create(() -> dataStream.openStream(), dataStream.contentType(), dataStream.name());
      return this;
    }

    @Override
    public MailAttachment toMailAttachment()
    {
      return new MailAttachmentImpl(contentId, disposition, fileName, dataHandler);
    }

  }

  @Override
  public String toString()
  {
    // dataHandler is left out, so printing never touches the content.
    return "MailAttachment[contentId=" + contentId +
        " disposition=" + disposition +
        " fileName=" + fileName + "]";
  }

}
