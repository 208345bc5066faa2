/*
 * Static helpers that read and change the locales of a content management system. They convert
 * between the language-tag strings used by callers and the Locale objects used by
 * LocaleRepository. Each operation goes through executeFunction, which wraps the system in a
 * LocaleRepository and parses the tags before running the given step. Add and remove reuse it
 * through executeConsumer, which returns null.
 */
package ch.veltavan.ivy.cms.editor.lsp.locale;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.locale.LocaleRepository;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class CmsLocaleIO {

  public static void addLocales(ContentManagementSystem cms, Set<String> locales) {
    executeConsumer(cms, locales, LocaleRepository::add);
  }

  public static void removeLocales(ContentManagementSystem cms, Set<String> locales) {
    executeConsumer(cms, locales, LocaleRepository::remove);
  }

  public static Set<String> locales(ContentManagementSystem cms) {
    // Locales with a blank language, such as Locale.ROOT, are dropped. Tags that come out equal
    // collapse into one set entry.
    return cms.locales().stream()
            .filter(locale -> !locale.getLanguage().isBlank())
            .map(Locale::toLanguageTag)
            .collect(Collectors.toSet());
  }

  public static Map<String, Long> countLocaleValues(ContentManagementSystem cms, Set<String> locales) {
    return executeFunction(cms, locales, (localeRepository, localesToCount) -> {
      // Converts the repository's Locale keys back to tags with put, so if two keys give the same
      // tag, the later count wins.
      return localeRepository.countValues(localesToCount).entrySet().stream()
          .collect(HashMap::new,
              (map, entry) -> map.put(entry.getKey().toLanguageTag(), entry.getValue()),
              Map::putAll);
    });
  }

  private static Void executeConsumer(ContentManagementSystem cms, Set<String> localeArgs,
      BiConsumer<LocaleRepository, Set<Locale>> consumer) {
    return executeFunction(cms, localeArgs, (localeRepository, locales) -> {
      consumer.accept(localeRepository, locales);
      return null;
    });
  }

  private static <R> R executeFunction(ContentManagementSystem cms, Set<String> locales,
      BiFunction<LocaleRepository, Set<Locale>, R> consumer) {
    return consumer.apply(LocaleRepository.of(cms), toLocales(locales));
  }

  private static Set<Locale> toLocales(Set<String> locales) {
    // Locale.forLanguageTag does not throw on bad input, and duplicate tags collapse in the set;
    // "de-CH" becomes German (Switzerland).
    return locales.stream().map(Locale::forLanguageTag).collect(Collectors.toSet());
  }

}
