/*
 * Holds the id and key from a document upload, both needed for polling and download.
 */
package ch.veltavan.ivy.translation.service.deepl.client.data;

public record DeepLDocumentUploadResponse(String document_id, String document_key) {}
