/*
 * Reads and writes a security context's content and formatting locales in the global
 * configuration. The keys are built from that context's config prefix plus "Language". Getters
 * fall back to fixed defaults when an entry is missing or blank. Setters remove the entry when
 * given the default, so storing the default leaves no entry behind.
 */
package ch.veltavan.ivy.language;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Provides the default locale configuration.
 */
public class LanguageConfigurator {

  private static final Locale DEFAULT_CONTENT = Locale.ENGLISH;
  private static final Locale DEFAULT_FORMATTING = Locale.of("en", "GB");

  private static final String CONTENT = "Content";
  private static final String FORMATTING = "Formatting";
  
  private final IConfiguration config;
  private final ConfigKey prefix;

  public LanguageConfigurator(ISecurityContext securityContext) {
    this.config = IConfiguration.instance();
    // The cast requires the context to also implement ISecurityContextInternal; any other
    // implementation fails here with a ClassCastException.
    this.prefix = ISecurityContextInternal.class.cast(securityContext).configPrefix().append("Language");
  }
  
  public Locale content() {
    return get(CONTENT, DEFAULT_CONTENT);
  }
  
  public Locale formatting() {
    return get(FORMATTING, DEFAULT_FORMATTING);
  }
  
  public Locale get(String key, Locale defaultLocale) {
    // A missing key becomes "", so a missing entry and a blank entry both resolve to the default.
    var value = config.<String>get(prefix.append(key)).orElse("");
    if (StringUtils.isBlank(value)) {
      return defaultLocale;
    }
    // LocaleUtils parses the toString form that set() writes, for example "en_GB"; a malformed
    // stored value throws IllegalArgumentException.
    return LocaleUtils.toLocale(value);
  }
  
  public void content(Locale locale) {
    set(CONTENT, locale, DEFAULT_CONTENT);
  }
  
  public void formatting(Locale locale) {
    set(FORMATTING, locale, DEFAULT_FORMATTING);
  }
  
  public void set(String key, Locale locale, Locale defaultLocale) {
    var configKey = prefix.append(key);
    // Calling equals on the default keeps a null locale from throwing; null goes to the else
    // branch and is stored as null.
    if (defaultLocale.equals(locale)) {
      config.remove(configKey);
    } else {
      var value = locale == null ? null : locale.toString();
      this.config.set(configKey, value);
    }
  }
}
