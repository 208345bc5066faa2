/*
 * Reads and changes the workflow languages stored for one security context and lists the locales
 * usable for content and formatting. Each public workflow method opens a transaction through the
 * LanguageData persistency service and runs a private overload that takes that transaction. A row
 * holds the locale's toString form and a default flag; changing the default clears the flag on the
 * old row before setting it on the new one. Creating and deleting rows publish events on the
 * EventBus, and the create event names the default language as the source to copy from.
 */
package ch.veltavan.ivy.language;

import ch.veltavan.bus.EventBus;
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

public class LanguageRepository
{
  /**
   * Orders by display name in the JVM default locale, ignoring case.
   */
  private static final Comparator<Locale> COMPARATOR = Comparator.comparing(Locale::getDisplayName,
          String.CASE_INSENSITIVE_ORDER);

  private final ISecurityContext securityContext;
  private final IClassPersistencyService<LanguageData> languages;

  public LanguageRepository(ISecurityContext securityContext)
  {
    this.securityContext = securityContext;

    // The cast means only a SecurityContext implementation is accepted; any other ISecurityContext
    // causes a ClassCastException.
    this.languages = ((SecurityContext) securityContext).getSecurityManager().getPersistencyService()
            .getClassPersistencyService(LanguageData.class);
  }

  /**
   * Holder class loaded on first access, so the scan of available locales runs once, the first
   * time the list is used.
   */
  public static final class Lazy
  {
    
    /**
     * Keeps only plain language or language_country forms: a script or extension adds a '#' to
     * toString, and anything over five characters such as "es_419" is dropped.
     */
    public final static List<Locale> FORMATTINGS = Stream.of(Locale.getAvailableLocales())
            .filter(locale -> !Locale.ROOT.equals(locale))      
            .filter(locale -> !locale.toString().contains("#"))     
            .filter(locale ->locale.toString().length() <= 5)     
            .toList();

   }

  /**
   * all available localisations to work with
   */
  public List<Locale> allContent()
  {
    // Root is removed, and the rest is sorted with COMPARATOR into an unmodifiable list.
    return LanguageProvider.instance().locales(securityContext).stream()
            .distinct()
            .filter(locale -> !Locale.ROOT.equals(locale))
            .sorted(COMPARATOR)
            .toList();
  }

  /**
   * all available localisations to work with
   */
  public static List<Locale> allContentAvailable()
  {
    // Ignores the security context and the provider, giving the same list as allFormatting.
    return Lazy.FORMATTINGS;
  }


  /**
   * All available localisations to format values and number.
   */
  public List<Locale> allFormatting()
  {
    return Lazy.FORMATTINGS;
  }

  public Set<Locale> allWorkflow()
  {
    // The method reference resolves to the private overload that takes the open transaction; the
    // methods below follow the same pattern.
    return languages.tx().executeAndGet(this::allWorkflow);
  }

  public Locale defaultWorkflow()
  {
    return languages.tx().executeAndGet(this::defaultWorkflow);
  }

  public void defaultWorkflow(Locale locale)
  {
    languages.tx().execute(tx -> defaultWorkflow(tx, locale));
  }

  public long toWorkflowId(Locale locale)
  {
    return languages.tx().executeAndGet(tx -> toWorkflowId(tx, locale));
 }

  public void createWorkflow(Locale locale)
  {
    languages.tx().execute(tx -> createWorkflow(tx, locale, false));
  }

  public void createWorkflowWithoutExpanding(Locale locale)
  {
    languages.tx().execute(tx -> createWorkflowWithoutExpanding(tx, locale, false));
  }

  public void deleteWorkflow(Locale locale)
  {
    languages.tx().execute(tx -> deleteWorkflow(tx, locale));
  }

  public void ensureDefaultWorkflow()
  {
    languages.tx().execute(this::ensureDefaultWorkflow);
  }

  public void deleteWorkflows()
  {
    languages.tx().execute(this::deleteWorkflows);
  }

  /**
   * Throws IllegalStateException when no row of this context is flagged default.
   */
  private Locale defaultWorkflow(IPersistentTransaction tx)
  {
    var handle = readDefaultWorkflow(tx);
    if (handle == null)
    {
      throw new IllegalStateException("No default workflow language found for security system " + securityContext.getName());
    }
    return toLocale(handle.getObject(tx));
  } 

  /**
   * Does nothing when the locale is already default; otherwise the old default is written as
   * non-default before the target row is looked up, all inside the caller's transaction.
   */
  private void defaultWorkflow(IPersistentTransaction tx, Locale locale)
  {
    var handle = readDefaultWorkflow(tx);
    if (handle != null)
    {
      var existing = handle.getObject(tx);
      // Compares against the toString form, the same string stored when the row was created.
      if (existing.getLocale().equals(locale.toString()))
      {
        return;
      }
      // The value returned by setIsDefault is what gets written back.
      existing = existing.setIsDefault(false); // disable current default
      languages.write(tx, existing);
    }
    handle = readWorkflow(tx, locale);
    if (handle == null)
    {
      throw new IllegalArgumentException("No workflow language found for given locale " + toDisplayName(locale));
    }
    var data = handle.getObject(tx);
    data = data.setIsDefault(true);
    languages.write(tx, data);
  }

  /**
   * Rows with the same locale string collapse into one entry of the Set.
   */
  private Set<Locale> allWorkflow(IPersistentTransaction tx)
  {
    return languages.readAll(tx, securityContext.getId()).stream()
            .map(handle -> handle.getObject(tx))
            .map(this::toLocale)
            .collect(Collectors.toSet());
  }

  /**
   * LocaleUtils parses the stored toString form such as "de_CH" back to a Locale and throws
   * IllegalArgumentException for a malformed string.
   */
  private Locale toLocale(LanguageData data)
  {
    var locale = data.getLocale();
    return LocaleUtils.toLocale(locale);
  }

  private long toWorkflowId(IPersistentTransaction tx, Locale locale)
  {
    var handle = readWorkflow(tx, locale);
    if (handle == null)
    {
      throw new IllegalArgumentException("Workflow language with given locale " + toDisplayName(locale) + " does not exists");
    }
    return handle.getObject(tx).getLanguageId();
  }

  /**
   * Allocates the next key and stores the row without publishing any event.
   */
  private long createWorkflowWithoutExpanding(IPersistentTransaction tx, Locale locale, boolean isDefault)
  {
    var language = new LanguageData(languages.getNextKey(tx), securityContext.getId(), isDefault,
            locale.toString());
    languages.create(tx, language);
    return language.getLanguageId();
  }

  private void createWorkflow(IPersistentTransaction tx, Locale locale, boolean isDefault)
  {
    long languageId = createWorkflowWithoutExpanding(tx, locale,isDefault);
    sendCreatedEvent(languageId, false);
  }

  /**
   * Public and outside any given transaction: it finds the copy source through defaultWorkflow and
   * toWorkflowId, each opening its own transaction, so it throws IllegalStateException when no
   * default exists.
   */
  public void sendCreatedEvent(long languageId, boolean update)
  {
    var copyFromId = toWorkflowId(defaultWorkflow()); // default workflow data source
    var event = new CreateWorkflowLanguageEvent(securityContext, languageId, copyFromId, update);
    EventBus.instance().publish(event);
  }

  /**
   * An unknown locale is ignored; the default language is refused with IllegalArgumentException.
   */
  private void deleteWorkflow(IPersistentTransaction tx, Locale locale)
  {
    var handle = languages.read(tx, securityContext.getId(), DbLanguageData.COLUMN_LOCALE.getName(), locale.toString());
    if (handle == null)
    {
      return;
    }
    LanguageData language = handle.getObject(tx);
    if (language.getIsDefault())
    {
      throw new IllegalArgumentException("Not allowed to delete given locale " + toDisplayName(locale)
              + " because it is the default workflow language");
    }

    // The delete event is published before the row is removed, in the same call.
    var event = new DeleteWorkflowLanguageEvent(securityContext, language.getLanguageId());
    EventBus.instance().publish(event);

    languages.delete(tx, language);
  }

  /**
   * Only when no row is flagged default is one created, from the configurator's content locale,
   * with the flag set and a created event published.
   */
  private void ensureDefaultWorkflow(IPersistentTransaction tx)
  {
    var handle = readDefaultWorkflow(tx);
    if (handle == null)
    {
      var defaultLocale = LanguageManager.instance().configurator(securityContext).content();
      createWorkflow(tx, defaultLocale, true);
    }
  }

  private IPersistentObjectHandle<LanguageData> readWorkflow(IPersistentTransaction tx, Locale locale)
  {
    return languages.read(tx, securityContext.getId(), DbLanguageData.COLUMN_LOCALE.getName(), locale.toString());
  }

  private IPersistentObjectHandle<LanguageData> readDefaultWorkflow(IPersistentTransaction tx)
  {
    // The default flag is matched with the value 1.
    return languages.read(tx, securityContext.getId(), DbLanguageData.COLUMN_IS_DEFAULT.getName(), 1);
  }

  /**
   * Removes every row of this context directly, without delete events and without the default
   * check of deleteWorkflow.
   */
  private void deleteWorkflows(IPersistentTransaction tx)
  {
    for (var handle : languages.readAll(tx, securityContext.getId()))
    {
      var data = handle.getObject(tx);
      languages.delete(tx, data);
    }
  }

  /**
   * English display names keep exception messages independent of the JVM default locale.
   */
  private static String toDisplayName(Locale locale)
  {
    return locale.getDisplayName(Locale.ENGLISH);
  }

}
