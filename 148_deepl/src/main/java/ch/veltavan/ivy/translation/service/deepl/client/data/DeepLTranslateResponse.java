/*
 * Maps the translate reply: a list of translations, each holding its translated text.
 */
package ch.veltavan.ivy.translation.service.deepl.client.data;

import java.util.List;

public record DeepLTranslateResponse(List<Translation> translations) {

  public record Translation(String text) {}
}
