/*
 * Manages the CMS locales in two ways: it walks every content object value with a visitor, and it
 * writes or deletes per-locale data through the YAML serializer on the root folder. The present
 * locales are the union of locales taken from root folder files and locales that have values. add
 * and remove use this union to skip locales that are already present or already absent.
 */
package ch.veltavan.ivy.cm.locale.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentManagementSystemVisitor;
import ch.veltavan.ivy.cm.ContentObjectValueVisitor;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemLanguageVisitor;
import ch.veltavan.ivy.cm.internal.store.LocaleHelper;
import ch.veltavan.ivy.cm.internal.store.string.CmsYaml;
import ch.veltavan.ivy.cm.locale.LocaleRepository;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LocaleRepositoryImpl implements LocaleRepository
{
  private final ContentManagementSystemImpl cms;

  public LocaleRepositoryImpl(ContentManagementSystem cms)
  {
    // Any other ContentManagementSystem implementation fails here with ClassCastException; the
    // concrete type is needed for bulk mode.
    this.cms = (ContentManagementSystemImpl) cms;
  }

  @Override
  public void add(Set<Locale> locales)
  {
    API.checkParameterNotNull(locales, "locales");

    if (locales.isEmpty())
    {
      return;
    }

    var serializer = new CmsYaml.Serializer(cms.rootFolder());
    // Computed once before the loop, so a locale already in a file or in a value is not serialized
    // again.
    var presentLocales = all();
    locales.forEach(locale -> {
      if (presentLocales.contains(locale))
      {
        return;
      }
      serializer.serialize(locale);
    });
  }

  @Override
  public void remove(Set<Locale> locales)
  {
    API.checkParameterNotNull(locales, "locales");

    if (locales.isEmpty())
    {
      return;
    }

    try
    {
      // The deletions run in bulk mode, and the finally block ends it even when a delete throws.
      cms.startBulkMode();
      DeleteLocaleVisitor visitor = new DeleteLocaleVisitor(locales);
      visit(visitor);
    }
    finally
    {
      cms.endBulkMode();
    }

    // Computed after the values are deleted, so a locale now counts as present only if it still
    // has a root folder file or a value left; only those locales reach delete.
    var presentLocales = all();
    locales.forEach(locale -> {
      if (!presentLocales.contains(locale))
      {
        return;
      }
      new CmsYaml.Serializer(cms.rootFolder()).delete(locale);
    });
  }

  @Override
  public Set<Locale> all()
  {
    var visitor = new ContentManagementSystemLanguageVisitor();
    visit(visitor);
    var fileLocales = cms.rootFolder().files().map(LocaleHelper::toLocale);

    var valueLocales = visitor.locales().stream();
    return Stream.concat(fileLocales, valueLocales).collect(Collectors.toSet());
  }

  @Override
  public Map<Locale, Long> countValues(Set<Locale> locales)
  {
    API.checkParameterNotNull(locales, "locales");

    // An empty set yields an empty map; values in locales outside the set are not counted.
    LocaleCounterVisitor visitor = new LocaleCounterVisitor(locales);
    visit(visitor);
    return visitor.counts();
  }

  private void visit(ContentObjectValueVisitor visitor)
  {
    new ContentManagementSystemVisitor(cms).visit(visitor);
  }
}
