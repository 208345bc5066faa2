/*
 * Request body for text translation, serialized by Jackson. The fixed components carry the texts
 * and languages, while extra parameters are flattened into top-level JSON fields through the
 * any-getter and collected back through the any-setter.
 */
package ch.veltavan.ivy.translation.service.deepl.client.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public record DeepLTranslateRequest(
        List<String> text,
        Locale source_lang,
        Locale target_lang,
        Map<String, Object> additionalParameters) {

  public DeepLTranslateRequest(
          List<String> text,
          Locale source_lang,
          Locale target_lang,
          Map<String, Object> additionalParameters) {
    this.text = text;
    this.source_lang = source_lang;
    this.target_lang = target_lang;
    // A null map is replaced by an empty one, so the any-getter and any-setter never meet null; a
    // non-null map is stored as given, so the record holds the builder's own map.
    this.additionalParameters = additionalParameters == null ? new HashMap<>() : additionalParameters;
  }

  /**
   * Jackson writes each entry as its own top-level field, so {"formality": "more"} appears beside
   * text.
   */
  @JsonAnyGetter
  public Map<String, Object> getAdditionalParameters() {
    return additionalParameters;
  }

  /**
   * Jackson calls this for each unrecognised field while reading and adds it to the map, so the
   * map must be mutable.
   */
  @JsonAnySetter
  public void setAdditionalParameters(String key, Object value) {
    additionalParameters.put(key, value);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private List<String> text;
    private Locale source_lang;
    private Locale target_lang;
    private final Map<String, Object> additionalParameters = new HashMap<>();

    public Builder text(List<String> text) {
      this.text = text;
      return this;
    }

    public Builder sourceLang(Locale source_lang) {
      this.source_lang = source_lang;
      return this;
    }

    public Builder targetLang(Locale target_lang) {
      this.target_lang = target_lang;
      return this;
    }

    public Builder additionalParameters(Map<String, Object> additionalParameters) {
      // Entries are copied in; repeated calls merge, and a later value wins for the same key,
      // while a null map throws NullPointerException.
      this.additionalParameters.putAll(additionalParameters);
      return this;
    }

    public DeepLTranslateRequest build() {
      return new DeepLTranslateRequest(text, source_lang, target_lang, additionalParameters);
    }
  }

}
