/*
 * Keeps one name and description row per language for a single parent id and exposes them as two
 * string views. Reads try the requested language, then the default language, then the first row
 * readAll returns, and throw if the parent has no rows. Writes load the row for the language, or
 * create one seeded from the default or any row, pass it through a subclass manipulator and write
 * the result. Subclasses supply the row type, its constructor and the four field accessors.
 */
package ch.veltavan.ivy.workflow.internal.localized.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedStringsInternal;
import ch.veltavan.ivy.workflow.internal.localized.INamesAndDescriptions;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;
import ch.veltavan.ivy.workflow.restricted.localized.WorkflowLanguages;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.UnaryOperator;

abstract class AbstractDbNamesAndDescriptions<L extends IPersistentObject> implements INamesAndDescriptions
{
  private final WorkflowContext workflowContext;
  private final WorkflowLanguages languages;
  private final long parentId;
  private final IClassPersistencyService<L> localized;
  private final ColumnName columnLanguageId;

  protected AbstractDbNamesAndDescriptions(WorkflowContext workflowContext, long parentId, Class<L> localizedDataClass, ColumnName columnLanguageId)
  {
    this.workflowContext = workflowContext;
    this.languages = new WorkflowLanguages(workflowContext);
    this.parentId = parentId;
    ISystemDatabasePersistencyService ps = workflowContext.getWorkflowManager().getPersistencyService();
    this.localized = ps.getClassPersistencyService(localizedDataClass);
    this.columnLanguageId = columnLanguageId;
  }

  /**
   * Builds an unsaved row; create passes a fresh key from getNextKey and then persists it.
   */
  abstract L newData(long id, long parentId, long languageId, String name, String description);

  abstract String getName(L data);
  /**
   * Setters return the row to be written, and set stores that returned object, not necessarily the
   * one passed in.
   */
  abstract L setName(L data, String name);
  abstract String getDescription(L data);
  abstract L setDescription(L data, String description);

  WorkflowContext getWorkflowContext()
  {
    return workflowContext;
  }
  
  @Override
  public void createAll(IPersistentTransaction tx, ILocalizedStrings names, ILocalizedStrings descriptions)
  {
    for (Locale locale : languages.allLocales())
    {
      // Inserts one new row per locale of allLocales, taking whatever value each source returns
      // for that locale.
      var languageId = languages.toId(locale);
      var name = names.get(locale);
      var description = descriptions.get(locale);
      create(tx, languageId, name, description);
    }
  }
  
  @Override
  public void copyFrom(IPersistentTransaction tx, INamesAndDescriptions namesAndDescriptions)
  {
    // Copies through the source's names and descriptions views, so each value is the result of
    // that source's own lookup and fallback.
    createAll(tx, namesAndDescriptions.names(), namesAndDescriptions.descriptions());
  }
  
  @Override
  public ILocalizedStringsInternal names()
  {
    return new NameLocalizedStrings(this);
  }

  @Override
  public ILocalizedStringsInternal descriptions()
  {
    return new DescriptionLocalizedString(this);
  }

  public String getName(IPersistentTransaction tx, long languageId)
  {
    return get(tx, languageId, this::getName);
  }

  public void setName(IPersistentTransaction tx, long languageId, String name)
  {
    set(tx, languageId, data -> setName(data, name));
  }

  public String getDescription(IPersistentTransaction tx, long languageId)
  {
    return get(tx, languageId, this::getDescription);
  }

  public void setDescription(IPersistentTransaction tx, long languageId, String description)
  {
    set(tx, languageId, data -> setDescription(data, description));
  }

  public String get(IPersistentTransaction tx, long languageId, Function<L, String> getter)
  {
    var data = get(tx, languageId);
    return getter.apply(data);
  }

  public void set(IPersistentTransaction tx, long languageId, UnaryOperator<L> manipulator)
  {
    // A missing language row is created first, so setting only the name still gives the new row a
    // description copied from the default or first row.
    var data = read(tx, languageId).orElseGet(() -> create(tx, languageId));
    data = manipulator.apply(data);
    // The row from create is already persisted, so write stores the manipulated fields on it.
    write(tx, data);
  }

  private L get(IPersistentTransaction tx, long languageId)
  {
    // Example: with rows only for the default language and one other, asking for a third language
    // returns the default row; with no default row, readAll's first row is used.
    return read(tx, languageId)
            .or(() -> readDefault(tx))
            .or(() -> readAny(tx))
            .orElseThrow(() -> new IllegalStateException("No localized names or description found for parent with id "+parentId));
  }

  private Optional<L> read(IPersistentTransaction tx, long languageId)
  {
    // Looks up by parent id plus the language column; a null handle means this language has no
    // row.
    var handle = localized.read(tx, parentId, columnLanguageId.getName(), languageId);
    if (handle == null)
    {
      return Optional.empty();
    }
    return Optional.of(handle.getObject(tx));
  }

  private Optional<L> readDefault(IPersistentTransaction tx)
  {
    return read(tx, languages.defaultId());
  }

  private Optional<L> readAny(IPersistentTransaction tx)
  {
    var handles = localized.readAll(tx, parentId);
    if (handles.isEmpty())
    {
      return Optional.empty();
    }
    // The fallback row is whichever handle readAll lists first.
    return Optional.of(handles.get(0).getObject(tx));
  }

  private L create(IPersistentTransaction tx, long languageId)
  {
    // Seeding goes through the subclass getters, so the new row starts with the fallback row's
    // name and description, or with empty strings if the parent has no rows yet.
    var data = readDefault(tx).or(() -> readAny(tx)).orElse(null);

    var name = "";
    var description = "";
    if (data != null)
    {
      name = getName(data);
      description = getDescription(data);
    }

    return create(tx, languageId, name, description);
  }

  private L create(IPersistentTransaction tx, long languageId, String name, String description)
  {
    var data = newData(localized.getNextKey(tx), parentId, languageId, name, description);
    localized.create(tx, data);
    return data;
  }

  private void write(IPersistentTransaction tx, L data)
  {
    localized.write(tx, data);
  }
  
}
