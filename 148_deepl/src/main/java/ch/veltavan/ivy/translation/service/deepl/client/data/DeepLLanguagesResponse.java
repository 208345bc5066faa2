/*
 * Carries one language code entry from the languages list reply.
 */
package ch.veltavan.ivy.translation.service.deepl.client.data;

public record DeepLLanguagesResponse(String language) {}
