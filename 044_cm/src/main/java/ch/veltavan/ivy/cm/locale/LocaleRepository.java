package ch.veltavan.ivy.cm.locale;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.locale.impl.LocaleRepositoryImpl;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Allows to modify the locales of a {@link ContentManagementSystem}.<br>
 * This repository is used to add new locales and to remove them.
 */
public interface LocaleRepository
{
  /**
   * Adds the specified locales to {@link ContentManagementSystem#rootFolder()}.
   * @param locales locales to add. Does not add locales that already exist.
   */
  void add(Set<Locale> locales);

  /**
   * Removes the locales from the {@link ContentManagementSystem#rootFolder()} and all
   * of it's children.
   * @param locales to remove from the values and the parents {@link ContentManagementSystem#rootFolder()}.
   */
  void remove(Set<Locale> locales);

  /**
   * All locales which are currently supported by this {@link ContentManagementSystem#rootFolder()},
   * regardless if there is a file for the locale on the disk, or there are values for the locale.
   * @return all {@link Locale}s which are supported by this {@link ContentManagementSystem}
   */
  Set<Locale> all();

  /**
   * Counts the amount of values which exists for each locale in this {@link ContentManagementSystem}
   * @param locales the {@link Locale}s to count
   * @return the amount of values for each locale
   */
  Map<Locale, Long> countValues(Set<Locale> locales);

  /**
   * Creates a new instance of this {@link LocaleRepository}.
   * @param cms this {@link LocaleRepository} will operate on that cms
   * @return a new instance of {@link LocaleRepository}
   */
  static LocaleRepository of(ContentManagementSystem cms)
  {
    // Each call returns a new instance. The implementation casts the cms to
    // ContentManagementSystemImpl, so any other implementation fails with ClassCastException.
    return new LocaleRepositoryImpl(cms);
  }
}
