/*
 * Manages the workflow languages stored per security context as LanguageData rows, and lists the
 * content and formatting locales. Each public workflow method opens a transaction through
 * languages.tx() and delegates to a private overload that takes that transaction. The private
 * overloads look rows up by the context id plus either the locale string or the is-default flag.
 * Creating a language publishes a CreateWorkflowLanguageEvent that names the current default as
 * copy source. Deleting one publishes a DeleteWorkflowLanguageEvent. ensureDefaultWorkflow seeds a
 * default from the configured content locale.
 */
package ch.veltavan.ivy.language;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.language.event.CreateWorkflowLanguageEvent;
import ch.veltavan.ivy.language.event.DeleteWorkflowLanguageEvent;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.data.LanguageData;
import ch.veltavan.ivy.security.internal.db.DbLanguageData;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Access to language information
 */
public class LanguageRepository {

  /**
   * getDisplayName() uses the JVM's default display locale, so the order of allContent depends on
   * the server's locale settings.
   */
  private static final Comparator<Locale> COMPARATOR = Comparator.comparing(Locale::getDisplayName, String.CASE_INSENSITIVE_ORDER);
  private final ISecurityContext securityContext;
  private final IClassPersistencyService<LanguageData> languages;

  public LanguageRepository(ISecurityContext securityContext) {
    this.securityContext = securityContext;
    // Only works with the SecurityContext implementation; any other ISecurityContext throws a
    // ClassCastException here.
    languages = ((SecurityContext)securityContext).getSecurityManager().getPersistencyService().getClassPersistencyService(LanguageData.class);
  }

  /**
   * Holder class: FORMATTINGS is built when Lazy is first initialised, not when LanguageRepository
   * loads. With the filters, "de_CH" (5 chars) is kept, "sr_BA_#Latn" is dropped by the '#' check,
   * and "es_419" (6 chars) is dropped by the length check.
   */
  public static final class Lazy {
    // available formattings are computed on first use
    public static final List<Locale> FORMATTINGS = Stream.of(Locale.getAvailableLocales())
            .filter(locale -> !Locale.ROOT.equals(locale))
            .filter(locale -> !locale.toString().contains("#")) // skip locales with script or extension
            .filter(locale -> locale.toString().length() <= 5) // only short language/country forms
            .toList();
  }
  
  /** 
   * All content locales of the language provider, sorted by display name
   */
  public List<Locale> allContent() {
    // distinct drops duplicates the provider may return, and ROOT is excluded before sorting.
    return LanguageProvider.instance().locales(securityContext).stream()
            .distinct()
            .filter(locale -> !Locale.ROOT.equals(locale))
            .sorted(COMPARATOR)
            .toList();
  }
  
  /**
   * All locales available in the JVM
   */
  public static List<Locale> allContentAvailable() {
    // Returns the same filtered list as allFormatting, not every JVM locale.
    return Lazy.FORMATTINGS;
  }
  
  /**
   * All language formattings,<br>
   * basically the JVM available Locales
   */  
  public List<Locale> allFormatting() {
    return Lazy.FORMATTINGS;
  }
  
  /** 
   * Workflow languages of the security context
   */
  public Set<Locale> allWorkflow() {
    return languages.tx().executeAndGet(this::allWorkflow);
  }
  
  /** 
   * Default Workflow Language
   */
  public Locale defaultWorkflow() {
    // Throws IllegalStateException when the context has no default row.
    return languages.tx().executeAndGet(this::defaultWorkflow);
  }
  
  public void defaultWorkflow(Locale locale) {
    languages.tx().execute(tx -> defaultWorkflow(tx, locale));
  }

  public long toWorkflowId(Locale locale) {
    return languages.tx().executeAndGet(tx -> toWorkflowId(tx, locale));
  }

  public void createWorkflow(Locale locale) {
    // Creates a non-default row and then publishes the creation event.
    languages.tx().execute(tx -> createWorkflow(tx, locale, false));
  }
  
  public void createWorkflowWithoutExpanding(Locale locale) {
    // Creates the row only; unlike createWorkflow, no creation event is published.
    languages.tx().execute(tx -> createWorkflowWithoutExpanding(tx, locale, false));
  }
  
  public void deleteWorkflow(Locale locale) {
    languages.tx().execute(tx -> deleteWorkflow(tx, locale));
  }
  
  public void ensureDefaultWorkflow() {
    languages.tx().execute(this::ensureDefaultWorkflow);
  }
  
  public void deleteWorkflows() {
    languages.tx().execute(this::deleteWorkflows);
  }

  private Locale defaultWorkflow(IPersistentTransaction tx) {
    var handle = readDefaultWorkflow(tx);
    if (handle == null) {
      throw new IllegalStateException("No default workflow language found for security system " + securityContext.getName());
    }
    return toLocale(handle.getObject(tx));
  }
  
  /**
   * If the current default already has this locale, nothing is written. Otherwise the old
   * default's flag is cleared first, then the target's flag is set. An unknown target throws
   * IllegalArgumentException after the old flag was already written in this transaction.
   */
  private void defaultWorkflow(IPersistentTransaction tx, Locale locale) {
    var handle = readDefaultWorkflow(tx);
    if (handle != null) {
      var existing = handle.getObject(tx);
      if (existing.getLocale().equals(locale.toString())) {
        return;
      }
      // The result of setIsDefault is reassigned and that returned object is what gets written.
      existing = existing.setIsDefault(false);
      languages.write(tx, existing);
    }
    handle = readWorkflow(tx, locale);
    if (handle == null) {
      throw new IllegalArgumentException("No workflow language found for given locale " + toDisplayName(locale));
    }
    var data = handle.getObject(tx);
    data = data.setIsDefault(true);
    languages.write(tx, data);
  }

  private Set<Locale> allWorkflow(IPersistentTransaction tx) {
    // Reads every row of this context; collecting to a Set collapses rows with equal locales.
    return languages.readAll(tx, securityContext.getId()).stream()
        .map(handle -> handle.getObject(tx))
        .map(this::toLocale)
        .collect(Collectors.toSet());
  }

  private Locale toLocale(LanguageData data) {
    var locale = data.getLocale();
    return LocaleUtils.toLocale(locale);
  }

  private long toWorkflowId(IPersistentTransaction tx, Locale locale) {
    var handle = readWorkflow(tx, locale);
    if (handle == null) {
      throw new IllegalArgumentException("Workflow language with given locale " + toDisplayName(locale) + " does not exists");
    }
    return handle.getObject(tx).getLanguageId();
  }

  private long createWorkflowWithoutExpanding(IPersistentTransaction tx, Locale locale, boolean isDefault) {
    // The id comes from getNextKey. The locale is stored as its toString form, the same form
    // readWorkflow and deleteWorkflow match against.
    var language = new LanguageData(languages.getNextKey(tx), securityContext.getId(), isDefault, locale.toString());
    languages.create(tx, language);
    return language.getLanguageId();
  }

  private void createWorkflow(IPersistentTransaction tx, Locale locale, boolean isDefault) {
    var languageId = createWorkflowWithoutExpanding(tx, locale, isDefault);
    sendCreatedEvent(languageId, false);
  }

  public void sendCreatedEvent(long languageId, boolean update) {
    // The copy source is looked up through the public defaultWorkflow() and toWorkflowId(Locale),
    // each opening its own transaction. Throws IllegalStateException when no default exists.
    var copyFromId = toWorkflowId(defaultWorkflow());
    var event = new CreateWorkflowLanguageEvent(securityContext, languageId, copyFromId, update);
    IEventBus.getInstance().publish(event);
  }

  private void deleteWorkflow(IPersistentTransaction tx, Locale locale) {
    // An unknown locale is silently ignored rather than rejected.
    var handle = languages.read(tx, securityContext.getId(), DbLanguageData.COLUMN_LOCALE.getName(), locale.toString());
    if (handle == null) {
      return;
    }
    LanguageData language = handle.getObject(tx);
    if (language.getIsDefault()) {
      throw new IllegalArgumentException("Not allowed to delete given locale " + toDisplayName(locale) + " because it is the default workflow language");
    }
    var event = new DeleteWorkflowLanguageEvent(securityContext, language.getLanguageId());
    // The event is published before the row is deleted.
    IEventBus.getInstance().publish(event);
    languages.delete(tx, language);
  }

  private void ensureDefaultWorkflow(IPersistentTransaction tx) {
    var handle = readDefaultWorkflow(tx);
    if (handle == null) {
      // Uses the configured content locale, which is English when nothing is configured, and
      // creates it as the default.
      createWorkflow(tx, LanguageManager.instance().configurator(securityContext).content(), true);
    }
  }

  private IPersistentObjectHandle<LanguageData> readWorkflow(IPersistentTransaction tx, Locale locale) {
    return languages.read(tx, securityContext.getId(), DbLanguageData.COLUMN_LOCALE.getName(), locale.toString());
  }
  
  private IPersistentObjectHandle<LanguageData> readDefaultWorkflow(IPersistentTransaction tx) {
    // The is-default column is matched against 1, so this finds the row flagged as default.
    return languages.read(tx, securityContext.getId(), DbLanguageData.COLUMN_IS_DEFAULT.getName(), 1);
  }

  private void deleteWorkflows(IPersistentTransaction tx) {
    // Removes every row of the context, the default included, and publishes no delete events.
    for (var handle : languages.readAll(tx, securityContext.getId())) {
      var data = handle.getObject(tx);
      languages.delete(tx, data);
    }
  }

  private static String toDisplayName(Locale locale) {
    // Messages use English names regardless of server locale, for example "German (Switzerland)"
    // for de_CH.
    return locale.getDisplayName(Locale.ENGLISH);
  }
}
