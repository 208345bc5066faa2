/*
 * Represents one stored content object in a tree of content objects and keeps its fields in the
 * persistency layer, reading them through getData and writing edits stamped with the acting user
 * and the current date. Children are found by parent key, and each object's URI is its parent's
 * URI plus its own name, so a rename rewrites the URI of every descendant within one transaction.
 * Values hang off the object by its key; adding one also creates an empty content row whose kind
 * comes from the object's type, and getMatchingValue picks the value that fits a date and locale.
 * A local flag remembers once the object is known to be deleted.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.cm.CoDataType;
import ch.veltavan.ivy.cm.CoType;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.IContentObjectType;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.cm.exceptions.TypeChangeRefusedException;
import ch.veltavan.ivy.cm.exceptions.UnsupportedLanguageException;
import ch.veltavan.ivy.cm.impl.CmUtil;
import ch.veltavan.ivy.cm.internal.data.BinaryContentData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectTypeData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectValueData;
import ch.veltavan.ivy.cm.internal.data.StringContentData;
import ch.veltavan.ivy.cm.internal.data.SupportedLanguageData;
import ch.veltavan.ivy.cm.internal.data.TextContentData;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.util.GuidUtil;
import ch.veltavan.util.Pair;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Client handle for a single content object row; instances are built from a persistent handle by
 * the static factories, by navigation (getParent, getChildren) and by addChild, and all share the
 * same CMS and persistency service as the object that created them.
 */
public class ContentObject
        extends PersistentClientObject<ContentObjectData>
        implements IContentObject, IAuthorisable
{
  /**
   * Type name cached by the first toString call and reused by later calls.
   */
  private String fCoTypeName = null;
  private IPersistencyService fPersistency = null;
  private IContentManagementSystem fCms = null;
  /**
   * Starts true and is set false by delete or when isValid sees the row deleted; nothing sets it
   * back to true.
   */
  private boolean fIsValid = true;

  /**
   * Package-private so that instances come from the factory methods below or from navigation on an
   * existing object.
   */
  ContentObject(
          IContentManagementSystem cms,
          IPersistencyService pService,
          IPersistentObjectHandle<ContentObjectData> dataHandle)
  {
    super(pService, ContentObjectData.class, dataHandle);
    fPersistency = pService;
    fCms = cms;
  }

  /**
   * Probes the database by reading the URI: a deleted row surfaces as
   * PersistentObjectDeletedException and marks this object invalid, while any other
   * PersistencyException is passed to the caller.
   */
  @Override
  public boolean isValid() throws PersistencyException
  {
    // once known to be invalid, the database is not asked again
    if(!fIsValid)
    {
      return fIsValid;
    }
    try
    {
      getUri();
    }
    catch (PersistentObjectDeletedException ex)
    {
      fIsValid = false;
    }
    return fIsValid;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public int getTreeLevel() throws PersistencyException
  {
    return getData().getTreeLevel();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public String getName() throws PersistencyException
  {
    return getData().getName();
  }

  /**
   * Renames this object and rewrites its URI, the URIs of all descendants and its properties path,
   * in a single persistency transaction.
   */
  @Override
  @PermissionCheck("NOTHING")
  public void setName(String newName, String user) throws PersistencyException
  {
    // The name becomes a URI segment, so it is checked against the content object name format
    // before anything is changed.
    if (!CommonFormats.CONTENTOBJECT_NAME.test(newName))
    {
      throw new IllegalArgumentException("Illegal content object name <"+newName+">");
    }
    // Both URIs are computed before the transaction so descendants can be rewritten by prefix;
    // e.g. "/Labels/Old" renamed to "New" gives "/Labels/New".
    String oldUri = getUri();
    String newUri = oldUri.substring(0, oldUri.lastIndexOf("/")) + "/" + newName;
    // change properties and URIs
    fPersistency.executeWithoutResult(
            (transaction) ->
            {
              try
              {
                // The updates run inside an Eclipse workspace runnable; a CoreException from it is
                // rethrown as PersistencyException so the persistency call fails as a whole.
                ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable()
                {
                  @Override
                  public void run(IProgressMonitor monitor)
                  {
                    // Update uri of all children (recursively)
                    List<ContentObjectData> children = new ArrayList<ContentObjectData>();
                    // Descendants are found by key rather than by URI, so they can be collected
                    // before or after this object's own row is changed.
                    collectDescendantsData(transaction, getKey(), children);
                    fixUriOfDescendants(transaction, children, oldUri, newUri, user);
                    // Update this
                    ContentObjectData co = getData(transaction);
                    // change project relative path if necessary
                    String newName_ = "";
                    // Only the file name part of the properties path is replaced, e.g.
                    // "x/Labels/Old.properties" becomes "x/Labels/New.properties"; when there is
                    // no properties path, an empty string is written instead.
                    if (co.getPropertiesUri() != null)
                    {
                      int i = co.getPropertiesUri().lastIndexOf("/") + 1;
                      String oldPath = co.getPropertiesUri().substring(0, i);
                      newName_ = oldPath + newName + ".properties";
                    }
                    // Each setter's result is reassigned, and it is that final result which is
                    // written.
                    co = co.setName(newName);
                    co = co.setUri(newUri);
                    co = co.setPropertiesUri(newName_);
                    co = co.setChangedBy(user);
                    co = co.setChanged(new Date());
                    getClassPersistencyService().write(transaction, co);
                  }
                }, new NullProgressMonitor());
              }
              catch (CoreException ex)
              {
                throw new PersistencyException("Failed to rename CO in workspace runnable.", ex);
              }
            });
  }

  /**
   * Collect the persistence data of descendant CO into the given list.
   */
  final void collectDescendantsData(IPersistentTransaction transaction,
          Object parentKey,
          List<ContentObjectData> descendantsData) throws PersistencyException
  {
    // Walks the subtree depth first: readAll by parent key yields the direct children, and each
    // child is added before its own children, so for A with children B (child C) and D the list
    // becomes B, C, D.
    List<IPersistentObjectHandle<ContentObjectData>> cos
            = getClassPersistencyService().readAll(transaction, parentKey);
    for (IPersistentObjectHandle<ContentObjectData> co : cos)
    {
      ContentObjectData data = co.getObject(transaction);
      descendantsData.add(data);
      collectDescendantsData(transaction, data.getKey(), descendantsData);
    }
  }

  /**
   * Update the URI of the descendant CO. Replace the old URI prefix with the new one.
   * The URI of a descendant CO starts with the URI of its parent. Therefore
   * a simple concatenation of the name is not possible when the name of the
   * parent was changed.
   */
  final void fixUriOfDescendants(IPersistentTransaction transaction,
          List<ContentObjectData> descendants, String oldUri, String newUri, String user)
          throws PersistencyException
  {

    // One timestamp is shared by all descendants changed in this call.
    Date now = new Date();
    // Every descendant URI is expected to start with the old parent URI; e.g. old "/A/Old" (length
    // 6) and child "/A/Old/X/Y" keep "/X/Y" and become "/A/New/X/Y".
    int cut = oldUri.length();
    ContentObjectData data;
    String unchangedUriPart;
    for (ContentObjectData co : descendants)
    {
      data = co;
      // remove from the position where the name of the parent CO is used
      unchangedUriPart = data.getUri().substring(cut);
      data = data.setUri(newUri + unchangedUriPart);
      data = data.setChangedBy(user);
      data = data.setChanged(now);
      // Each descendant is written in the caller's transaction, so the renamed tree is stored
      // together with the parent change.
      getClassPersistencyService().write(transaction, data);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public String getDescription() throws PersistencyException
  {
    // A stored null description is reported as an empty string.
    String description = getData().getDescription();
    if (description == null)
    {
      return "";
    }
    return description;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public void setDescription(String description, String user) throws PersistencyException
  {
    // Null is stored as an empty string, matching what getDescription returns.
    if (description == null)
    {
      description = "";
    }
    // write modification
    ContentObjectData data = getData().setDescription(description);
    data = data.setChangedBy(user);
    data = data.setChanged(new Date());
    writeData(data);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public Date getChanged() throws PersistencyException
  {
    return getData().getChanged();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public String getChangedBy() throws PersistencyException
  {
    return getData().getChangedBy();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public String getUri() throws PersistencyException
  {
    return getData().getUri();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public String getGuid() throws PersistencyException
  {
    ContentObjectData data = getData();
    return data.getGuid();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentObject getParent() throws PersistencyException
  {
    // Looks up the parent row by this object's parent key in its own transaction; when no row
    // exists for that key the result is null.
    IClassPersistencyService<ContentObjectData> coTable = getClassPersistencyService();
    return (IContentObject) fPersistency.execute(
            (transaction) ->
            {
              IPersistentObjectHandle<ContentObjectData> parentData = coTable.read(transaction, this.getParentKey());
              // The parent handle shares this object's CMS and persistency service.
              return parentData == null ? null : new ContentObject(fCms, fPersistency, parentData);
            });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public int getVisualOrder() throws PersistencyException
  {
    return getData().getVisualOrder();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public void setVisualOrder(int visualOrder, String user) throws PersistencyException
  {
    // write modification
    ContentObjectData data = getData().setVisualOrder(visualOrder);
    data = data.setChangedBy(user);
    data = data.setChanged(new Date());
    writeData(data);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentObjectType getContentObjectType() throws PersistencyException
  {
    // Opens a transaction and delegates to the overload that takes one.
    return execute(
            (transaction) -> getContentObjectType((IPersistentTransaction) transaction));
  }

  /**
   * Returns the type of this CO
   *
   * @param transaction
   * @return the type of this CO
   */
  @PermissionCheck("NOTHING")
  public IContentObjectType getContentObjectType(IPersistentTransaction transaction) throws PersistencyException
  {
    IClassPersistencyService cotTable = fPersistency.getClassPersistencyService(ContentObjectTypeData.class);
    // The type row is read by the type id stored on this object and wrapped in a new
    // ContentObjectType handle on each call.
    IPersistentObjectHandle typeData = cotTable.read(transaction, getData().getContentObjectTypeId());
    return new ContentObjectType(fPersistency, typeData);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public void setContentObjectType(IContentObjectType type, String user) throws PersistencyException,
          TypeChangeRefusedException
  {
    // The type is only changed while the object has no values, because each value owns a content
    // row whose kind was chosen from the type's data type when the value was added.
    List<IContentObjectValue> values = this.getValues();
    if (values.isEmpty())
    {
      // The cast accepts only ContentObjectType instances, whose key is written as the new type
      // id.
      ContentObjectType newType = (ContentObjectType) type;
      // write modification
      ContentObjectData data = getData().setContentObjectTypeId(newType.getKey());
      data = data.setChangedBy(user);
      data = data.setChanged(new Date());
      writeData(data);
    }
    else
    {
      // The exception carries this object and the refused type so callers can report both.
      throw new TypeChangeRefusedException("Cannot change type of content object <" + this.getGuid() + "> "
              + "due to existing content object values.",
              this, type);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentManagement getContentManagement()
  {
    // The content management is taken from the CMS this object was created with.
    return fCms.getContentManagement();
  }

  @Override
  @PermissionCheck("NOTHING")
  public IContentManagementSystem getContentManagementSystem()
  {
    return fCms;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("SESSION OWNS ProcessModelVersionRead PERMISSION OR OWNS ProcessModelVersionRead@SYSTEM PERMISSION")
  public IProcessModelVersion getProcessModelVersion() throws PersistencyException
  {
    return fCms.getProcessModelVersion();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentObject getChild(String name) throws PersistencyException
  {
    // A slash is added only when missing, so the root "/" gives "/Labels" and "/Labels" gives
    // "/Labels/Name"; the child is then resolved by URI through the CMS.
    String currentUri = this.getData().getUri();
    if (!currentUri.endsWith("/"))
    {
      currentUri += "/";
    }
    return fCms.getContentObject(currentUri + name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public boolean hasChildren() throws PersistencyException
  {
    // Asks for at most one child (offset 0, size 1), so only the presence of a row is checked
    // rather than loading every child.
    List<IContentObject> children = execute(
            (transaction) -> this.getChildren(transaction, 0, 1));
    if (children.size() > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public List<IContentObject> getChildren() throws PersistencyException
  {
    // Integer.MAX_VALUE as size means no limit and selects the unfiltered read in the overload.
    return execute(
            (transaction) -> this.getChildren(transaction, 0, Integer.MAX_VALUE));
  }

  /**
   * {@inheritDoc}
   */
  @PermissionCheck("NOTHING")
  public List<IContentObject> getChildren(IPersistentTransaction transaction, int from, int size) throws PersistencyException
  {
    // Returns the direct children of this object in the given transaction, optionally limited to a
    // page starting at from with at most size rows.
    List<IContentObject> list = new ArrayList<IContentObject>();
    IClassPersistencyService coTable = getClassPersistencyService();
    List cos;
    // read all CO
    if (from > 0 || (size > 0 && size < Integer.MAX_VALUE))
    {
      // The "limit" field carries an int pair of offset and row count.
      FieldValuePair[] filter = new FieldValuePair[]
      {
        new FieldValuePair("limit", new int[]
      {
        from,
        size
      })
      };
      cos = coTable.readAll(transaction, getKey(), filter);
    }
    else
    {
      cos = coTable.readAll(transaction, getKey());
    }

    for (IPersistentObjectHandle co : (List<IPersistentObjectHandle<ContentObjectData>>) cos)
    {
      // Each child handle shares this object's CMS and persistency service.
      list.add(new ContentObject(fCms, fPersistency, co));
    }
    return list;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentObject addChild(String name, String description, CoType coType, String user) throws PersistencyException
  {
    // Checks all arguments before any transaction starts; a null description becomes empty and a
    // blank user is replaced by the current user name from CmUtil.
    if (!CommonFormats.CONTENTOBJECT_NAME.test(name))
    {
      throw new IllegalArgumentException("Illegal content object name <" + name + ">");
    }
    if (description == null)
    {
      description = "";
    }
    if (coType == null || coType == CoType.UNKNOWN)
    {
      throw new IllegalArgumentException("CoType is null or unknown");
    }
    if (StringUtils.isBlank(user))
    {
      user = CmUtil.getUserName();
    }

    // The stored type is looked up from the CoType; the assert is only checked when Java
    // assertions are enabled.
    IContentObjectType type = getContentManagement().getContentObjectType(coType);
    assert type != null : "IContentObjectType must exist for coType <" + coType + ">";
    return addChildInternal(name, description, user, type);
  }

  /**
   * Adds a new child CO internal. Input arguments should have been checked
   * before.
   *
   * @param name
   * @param description
   * @param user
   * @param type
   * @return new child CO
   * @throws PersistencyException
   */
  private IContentObject addChildInternal(String name, String description,
          String user, IContentObjectType type) throws PersistencyException
  {
    // Builds and creates the child row in one transaction and returns a handle to it.
    return fPersistency.execute(
            (transaction) ->
            {
              String parentUri = getData().getUri();
              // Ensures exactly one slash between parent URI and name, e.g. "" or "/" gives
              // "/name" and "/Labels/" gives "/Labels/name".
              parentUri = StringUtils.removeEnd(parentUri, "/") + "/";
              // The child gets a fresh key from the table, this object as parent, a tree level one
              // deeper, a new GUID, visual order 0 and the same CMS id as this object.
              ContentObjectData coData = new ContentObjectData(
              getClassPersistencyService().getNextKey(transaction),
              getKey(),
              getData().getTreeLevel() + 1,
              name,
              description,
              parentUri + name,
              ((ContentObjectType) type).getKey(),
              new Date(),
              user,
              GuidUtil.generateID(),
              0, // visual order
              getData().getContentManagementSystemId()
              );
              IPersistentObjectHandle<ContentObjectData> coHandle = getClassPersistencyService().create(transaction,
              coData);
              IContentObject co = new ContentObject(fCms, fPersistency, coHandle);
              return co;
            });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentObjectValue getValue(Date date, Locale lang) throws PersistencyException
  {
    // Loads all values of this object and lets getMatchingValue choose one.
    List<IContentObjectValue> values = this.getValues();
    return getMatchingValue(values, date, lang);
  }

  /**
   * Returns the valid content object value for the given date whereas the locale
   * is taken into account. Following prioritization scheme is used: Take
   * language which matches exactly (fully: language + region). When no match
   * consider language part (without region). If no matching the take default
   * value. Otherwise take the first possible value.<br>
   * <b>Uses following scheme for selecting a content:</b><br>
   * <ol>
   * <li>filter non-valid content values</li>
   * <li>find equal language</li>
   * <li>find language w/o region</li>
   * <li>find default</li>
   * <li>take first</li>
   * </ol>
   *
   * @param values list to inspect
   * @param date filter for date, null for the current date
   * @param lang filter for language
   * @return the value matching the filter criteria. Might be null if there are
   * not valid values for the date.
   */
  public static IContentObjectValue getMatchingValue(List<IContentObjectValue> values,
          Date date, Locale lang) throws PersistencyException
  {
    // Three fallbacks are filled during one pass; an exact locale match returns at once, otherwise
    // language-only match, then default, then first remaining valid value wins.
    IContentObjectValue validLangValue = null;
    IContentObjectValue validDefaultValue = null;
    IContentObjectValue firstValidValue = null;
    // A null date means the values must be valid now.
    if (date == null)
    {
      date = new Date();
    }
    for (IContentObjectValue value : values)
    {
      // Values not valid at the date take no part in any of the choices.
      if (!CmUtil.isValid(value, date))
      {
        continue;
      }
      // return just matching
      if (lang != null && lang.equals(value.getLanguage()))
      {
        // great equal language found
        return value;
      }
      // The checks are chained with else-if, so a value taken as language match is not also
      // recorded as default or first; e.g. for lang de_DE and valid values [fr default, de_CH, it]
      // the result is de_CH, and for lang en it is fr.
      if (validLangValue == null && lang != null && lang.getLanguage().equals(value.getLanguage().getLanguage()))
      {
        validLangValue = value;
      }
      else if (validDefaultValue == null && value.isDefault())
      {
        validDefaultValue = value;
      }
      else if (firstValidValue == null)
      {
        firstValidValue = value;
      }
    }
    if (validLangValue != null)
    {
      return validLangValue;
    }
    if (validDefaultValue != null)
    {
      return validDefaultValue;
    }
    // Null when no value is valid at the date; with lang null only the default and first-value
    // rules apply.
    return firstValidValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentObjectValue getValue(String guid) throws PersistencyException
  {
    // GUIDs are compared without case and the first match is returned; a null or unknown guid
    // gives null.
    List<IContentObjectValue> values = this.getValues();
    for (IContentObjectValue value : values)
    {
      if (value.getGuid().equalsIgnoreCase(guid))
      {
        return value;
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public boolean hasValues() throws PersistencyException
  {
    // Loads every value to test for emptiness.
    List<IContentObjectValue> values = this.getValues();
    if (values.size() > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public List<IContentObjectValue> getValues() throws PersistencyException
  {
    // Reads all value rows whose parent key is this object's key, in one transaction, and wraps
    // each as a ContentObjectValue.
    IClassPersistencyService covTable = fPersistency.getClassPersistencyService(ContentObjectValueData.class);
    return (List<IContentObjectValue>) fPersistency.execute(
            (transaction) ->
            {
              List<IContentObjectValue> list = new ArrayList<IContentObjectValue>();
              List<IPersistentObjectHandle<ContentObjectValueData>> values = covTable.readAll(transaction, this.getKey());
              for (IPersistentObjectHandle<ContentObjectValueData> value : values)
              {
                list.add(new ContentObjectValue(fCms, fPersistency, value));
              }
              return list;
            });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public IContentObjectValue addValue(
          String description,
          Date validFrom,
          Date validTo,
          Locale language,
          String user,
          boolean isDefault,
          String propertyString) throws PersistencyException, UnsupportedLanguageException
  {
    // Fills defaults: empty description, validity starting now, the CMS default language, the
    // current user and an empty property string; a null validTo is left null.
    if (description == null)
    {
      description = "";
    }
    if (validFrom == null)
    {
      validFrom = new Date();
    }
    if (language == null)
    {
      language = fCms.getDefaultLanguage();
    }
    if (StringUtils.isBlank(user))
    {
      user = CmUtil.getUserName();
    }
    if (propertyString == null)
    {
      propertyString = "";
    }
    // A validTo equal to validFrom is accepted; only a strictly earlier end is rejected.
    if ((validTo != null) && validTo.before(validFrom))
    {
      throw new IllegalArgumentException("ValidTo is before ValidFrom");
    }
    // The language must be registered as supported for this CMS, and the stored value keeps the
    // locale code from that registration.
    SupportedLanguageData suppLangData = CmPersistencyUtil.getSupportedLanguageData(fPersistency, getContentManagementSystem().getIdentifier(), language);
    if(suppLangData == null)
    {
      throw new UnsupportedLanguageException(language);
    }
    IContentObjectValue newValue = this.addValueInternal(description, validFrom, validTo, user, isDefault, propertyString, suppLangData.getLocaleCode());
    // After the value transaction, this object's changed stamp is updated with the same user.
    this.touch(user);
    return newValue;
  }

  /**
   * Adds a new CO value internal.
   *
   * @param description
   * @param validFrom
   * @param validTo
   * @param user
   * @param isDefault
   * @param propertyString
   * @param localeCode
   * @return the new CO value
   * @throws PersistencyException
   */
  private IContentObjectValue addValueInternal(
          final String description,
          final Date validFrom,
          final Date validTo,
          final String user,
          final boolean isDefault,
          final String propertyString,
          final String localeCode) throws PersistencyException
  {
    // Creates the value row and its empty content row in one transaction and returns a handle to
    // the new value.
    final IClassPersistencyService covTable = fPersistency.getClassPersistencyService(ContentObjectValueData.class);
    IContentObjectValue newValue = (IContentObjectValue) fPersistency.execute(
            (transaction) ->
            {
              // The value gets a fresh key from the value table, this object as owner, the current
              // time as change date and a new GUID.
              ContentObjectValueData covData = new ContentObjectValueData(
                    covTable.getNextKey(transaction),
                    this.getKey(),
                    description,
                    validFrom,
                    validTo,
                    localeCode,
                    new Date(),
                    user,
                    isDefault,
                    GuidUtil.generateID(),
                    propertyString
              );
              IPersistentObjectHandle<ContentObjectValueData> covHandle = covTable.create(transaction, covData);
              // create empty content data
              ContentObjectTypeData cotData = CmPersistencyUtil.getTypeData(fPersistency, this.getData().getContentObjectTypeId());
              // The content row kind follows the data type of this object's type, so values of a
              // string type get a string content row, and so on.
              createNullContent(CoDataType.getValueFor(cotData.getDataType()), covHandle.getKey(), transaction);
              IContentObjectValue cov = new ContentObjectValue(fCms, fPersistency, covHandle);
              return cov;
            });
    return newValue;
  }

  /**
   * CoData is not automatically created when adding a record to the DB. Creates
   * the reguired persistence class instance depending on the given data type
   */
  private void createNullContent(CoDataType dataType, Object valueKey, IPersistentTransaction transaction)
          throws PersistencyException, IllegalArgumentException
  {
    // Creates one empty content row keyed by the value key; only String, Text and Binary are
    // handled and any other data type is rejected with IllegalArgumentException.
    if (CoDataType.String.equals(dataType))
    {
      IClassPersistencyService<StringContentData> strTable = fPersistency.getClassPersistencyService(StringContentData.class);
      strTable.create(transaction, new StringContentData(valueKey, null));
    }
    else if (CoDataType.Text.equals(dataType))
    {
      IClassPersistencyService<TextContentData> textTable = fPersistency.getClassPersistencyService(TextContentData.class);
      textTable.create(transaction, new TextContentData(valueKey));
    }
    else if (CoDataType.Binary.equals(dataType))
    {
      IClassPersistencyService<BinaryContentData> binTable = fPersistency.getClassPersistencyService(BinaryContentData.class);
      binTable.create(transaction, new BinaryContentData(valueKey));
    }
    else
    {
      throw new IllegalArgumentException("Unknown content datatype: <" + dataType + ">");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public void delete() throws PersistencyException
  {
    // Deletes this object's row in one transaction, then marks the handle invalid so isValid stops
    // querying the database.
    fPersistency.executeWithoutResult(
            (transaction) -> getClassPersistencyService().delete(transaction, getData(transaction))
    );
    fIsValid = false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("NOTHING")
  public void touch(String user) throws PersistencyException
  {
    // Stamps the user and current date on this object without changing other fields.
    ContentObjectData data = getData();
    data = data.setChangedBy(user);
    data = data.setChanged(new Date());
    writeData(data);
  }

  /**
   * {@inheritDoc}
   */
  @PermissionCheck("NOTHING")
  @Override
  public String toString()
  {
    try
    {
      // The type name is read once and cached; a PersistencyException is wrapped in a
      // RuntimeException because toString cannot throw checked exceptions.
      if (fCoTypeName == null)
      {
        fCoTypeName = getContentObjectType().getName();
      }
      return getUri() + " (" + fCoTypeName + ")";
    }
    catch (PersistencyException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  final static IContentObject newInstance(
          IContentManagementSystem cms, IPersistencyService ps, Object key) throws PersistencyException
  {
    // A null key yields null without opening a transaction; a key with no matching row also yields
    // null.
    if (key == null)
    {
      return null;
    }
    else
    {
      return (IContentObject) ps.execute(
              (transaction) ->
              {
                IClassPersistencyService<ContentObjectData> coTable
                        = ps.getClassPersistencyService(ContentObjectData.class);
                IPersistentObjectHandle<ContentObjectData> handle
                        = (IPersistentObjectHandle<ContentObjectData>) coTable.read(transaction, key);
                IContentObject co = handle == null ? null : new ContentObject(cms, ps, handle);
                return co;
              });
    }
  }

  final static IContentObject newInstanceByUri(
          IContentManagementSystem cms, IPersistencyService ps, Object cmsId, String uri) throws PersistencyException
  {
    // the root CO URI is stored as an empty key
    final String uriKey = uri.equals("/") ? "" : uri;
    return (IContentObject) ps.execute(
            (transaction) ->
            {
              IClassPersistencyService<ContentObjectData> coTable
                      = ps.getClassPersistencyService(ContentObjectData.class);
              FieldValuePair[] filter = new FieldValuePair[]
              {
                new FieldValuePair("ContentManagementSystemId", cmsId),
                new FieldValuePair("Uri", uriKey)
              };
              // Null when no row matches both fields.
              IPersistentObjectHandle<ContentObjectData> handle
                      = (IPersistentObjectHandle<ContentObjectData>) coTable.read(transaction, filter);
              IContentObject co = handle == null ? null : new ContentObject(cms, ps, handle);
              return co;
            });
  }

  @Override
  public Object getAdapter(Class adapter)
  {
    // Adapter lookup is delegated to the shared IvyAdapterManager.
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(IPersistentTransaction transaction) throws PersistencyException
  {
    // Permission checks for this object use the security context and descriptor of its process
    // model version, which must implement IAuthorisable for the cast to succeed.
    return ((IAuthorisable) this.getProcessModelVersion()).getSecurityContextAndDescriptor(transaction);
  }
}
