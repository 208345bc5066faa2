/*
 * Builds the form body for document status and download calls; each build returns a new Form with
 * one document_key parameter taken from the upload reply.
 */
package ch.veltavan.ivy.translation.service.deepl.client.data;

import javax.ws.rs.core.Form;

public interface DeepLDocumentRequest {

  static Builder builder() {
    return new Builder();
  }

  public class Builder {

    private String document_key;

    public Builder documentKey(String document_key) {
      this.document_key = document_key;
      return this;
    }

    public Form build() {
      return new Form().param("document_key", document_key);
    }
  }
}
