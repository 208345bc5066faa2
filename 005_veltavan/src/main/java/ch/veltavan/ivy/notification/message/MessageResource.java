package ch.veltavan.ivy.notification.message;

import ch.veltavan.ivy.io.DataStream;
import ch.veltavan.ivy.io.DataStreamProvider;
import ch.veltavan.ivy.io.impl.DataStreamImpl;

import java.io.IOException;
import java.io.InputStream;

/**
 * A message enclosed possible binary data.
 *
 * @see Message
 */
public interface MessageResource extends DataStreamProvider {

  /**
   * Enclosed Resource's ID.
   * @return unique ID of the message resource.
   */
  String id();

  /**
   * Enclosed Resource's Name.
   * @return original name of the embedded message resource
   */
  String name();

  /**
   * Enclosed Resource's type
   * @return type of the message resource
   */
  String contentType();

  /**
   * opens the resource
   * @return stream with the content of the resource
   * @throws IOException when something went wrong with the resource
   */
  InputStream openStream() throws IOException;

  @Override
  default DataStream dataStream() {
    // A null or blank content type falls back to application/octet-stream, so the data stream
    // always has a content type.
    var contentType = contentType();
    if (contentType == null || contentType.isBlank()) {
      contentType = "application/octet-stream";
    }
    return DataStreamImpl.create()
            .name(name())
            .contentType(contentType)
            .content(() -> {
              // The supplier cannot throw checked exceptions, so an IOException is rethrown
              // wrapped in a RuntimeException. The resource is opened inside the supplier, not
              // while the data stream is built.
              try {
                return openStream();
              } catch (IOException ex) {
                throw new RuntimeException(ex);
              }
            })
            .toDataStream();
  }

}
