/*
 * Maps the document status reply: the status text becomes an enum, and error_message carries the
 * service's reason when the status is ERROR.
 */
package ch.veltavan.ivy.translation.service.deepl.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;

public record DeepLDocumentStatusResponse(DeepLDocumentStatus status, String error_message) {

  public enum DeepLDocumentStatus {
    QUEUED,
    TRANSLATING,
    DONE,
    ERROR;

    /**
     * Jackson calls this with the status text; matching ignores case, so "done" gives DONE, and an
     * unknown value throws, which fails deserialization.
     */
    @JsonCreator
    public static DeepLDocumentStatus fromValue(String value) {
      for (var status : DeepLDocumentStatus.values()) {
        if (status.name().equalsIgnoreCase(value)) {
          return status;
        }
      }

      throw new IllegalArgumentException("Unknown status: " + value);
    }
  }
}
