/*
 * Picks one value of a content object for a locale from the values of several content objects
 * flattened in finder order. resolve walks a fallback chain: exact locale, same language, then the
 * default locale the same way, then a value with the root locale, then the value whose locale
 * string sorts first. The default comes from the language configuration of the owning
 * application's security context, or the current session's, else English.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.exec.ContentObjectValueResolver;
import ch.veltavan.ivy.language.LanguageConfigurator;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

public class ContentObjectValueResolverImpl implements ContentObjectValueResolver {

  private final List<ContentObjectValue> values;

  ContentObjectValueResolverImpl(List<ContentObject> cos) {
    // Keeping the finder's order makes values from earlier objects, such as the application CMS,
    // win every findFirst below.
    values = cos.stream().flatMap(co -> co.values().stream()).toList();
  }

  @Override
  public Optional<ContentObjectValue> get(Locale locale) {
    // An exact lookup with no fallback; with duplicate locales any match may be returned.
    return values.stream()
            .filter(cov -> cov.locale().equals(locale))
            .findAny();
  }

  @Override
  public Optional<ContentObjectValue> resolve(Locale locale) {
    // The default locale is a supplier, so it is computed only when the requested locale matches
    // nothing.
    return get(locale, this::defaultLocale);
  }

  @Override
  public Optional<ContentObjectValue> resolve(Locale locale, Locale defaultLocale) {
    return get(locale, () -> defaultLocale);
  }

  public Optional<ContentObjectValue> get(Locale locale, Supplier<Locale> defaultLocale) {
    if (values.isEmpty()) {
      return Optional.empty();
    }

    // Example: values de_CH, fr and root; a request for de finds no exact match, then de_CH by
    // language; a request for it with default en finds neither and returns the root value; without
    // the root value, "de_CH" sorts before "fr" and wins.
    return match(locale)
            .or(() -> match(defaultLocale.get()))
            .or(this::findValueWithNoLocale)
            .or(this::firstValue);
  }

  private Locale defaultLocale() {
    // Only the first value's CMS decides the default, even when values come from several CMSs.
    var cov = values.stream().findFirst().orElse(null);
    if (cov != null) {
      var securityContext = securityContext(cov.parent().cms());
      if (securityContext != null) {
        return new LanguageConfigurator(securityContext).content();
      }
    }
    return Locale.ENGLISH;
  }

  private ISecurityContext securityContext(ContentManagementSystem cms) {
    // A project CMS uses its application's context; for system CMSs the current session's context
    // is used, and null when no session exists.
    var app = app(cms);
    if (app != null) {
      return app.securityContext();
    }
    var session = ISession.current();
    if (session != null) {
      return session.getSecurityContext();
    }
    return null;
  }

  private Application app(ContentManagementSystem cms) {
    var project = ContentManagementManager.project(cms);
    if (project != null) {
      return project.app();
    }
    return ContentManagementManager.app(cms);
  }

  private Optional<ContentObjectValue> firstValue() {
    return values.stream()
            .sorted(this::sortByLocales)
            .findFirst();
  }

  private int sortByLocales(ContentObjectValue v1, ContentObjectValue v2) {
    return v1.locale().toString().compareTo(v2.locale().toString());
  }

  private Optional<ContentObjectValue> match(Locale locale) {
    // A null locale, such as one from the default supplier, matches nothing, so the chain moves
    // on.
    if (locale == null) {
      return Optional.empty();
    }

    return matchLocale(locale)
            .or(() -> matchLanguage(locale));
  }

  private Optional<ContentObjectValue> matchLocale(Locale locale) {
    return values.stream()
            .filter(value -> locale.equals(value.locale()))
            .findFirst();
  }

  private Optional<ContentObjectValue> matchLanguage(Locale locale) {
    return values.stream()
            .filter(value -> matchLanguage(locale, value))
            .findFirst();
  }

  private Optional<ContentObjectValue> findValueWithNoLocale() {
    return values.stream()
            .filter(value -> value.locale().equals(Locale.ROOT))
            .findFirst();
  }

  private static boolean matchLanguage(Locale locale, ContentObjectValue cov) {
    // Compares only the language, so a request for de_DE matches de_CH, or any other German value
    // that comes first in order.
    return locale.getLanguage().equals(cov.locale().getLanguage());
  }


}
