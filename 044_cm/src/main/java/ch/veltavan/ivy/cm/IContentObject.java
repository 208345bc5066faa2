package ch.veltavan.ivy.cm;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.cm.internal.TypeTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * A API interface so a {@link ContentObject} can be accessed in scripts. For
 * accessing ContentObjects, never the class-implementation directly, but always
 * the API-interface is used. This allows to extend the classes and only one
 * change is needed to interact with a new version of the object API.
 */
@SuppressWarnings("deprecation")
@PublicAPI
public interface IContentObject
extends
  ContentObject,
  IContentManagementEntity
{

  /**
   * Returns all direct children of this ContentObject
   * @return Returns all direct children of this ContentObject
   * @deprecated use {@link #children()} instead!
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval = true)
  public default List<IContentObject> getChildren() {
    // Each child is cast to IContentObject, so a child that does not implement it throws
    // ClassCastException while the list is built. The result is a new list, so changing it does
    // not change the children.
    return children().stream().map(IContentObject.class::cast).collect(Collectors.toList());
  }

  /**
   * Is this contentobject valid in CM?
   */
  @Deprecated(since="9.4", forRemoval = true)
  @PublicAPI
  public default boolean isValid() {
    // Validity here means only that the object exists.
    return exists();
  }

  /**
   * Returns all values of this ContentObject
   * @return all values of this ContentObject
   * @deprecated use {@link #values()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval = true)
  public default List<IContentObjectValue> getValues() {
    // Each value is cast to IContentObjectValue, so a value that does not implement it throws
    // ClassCastException while the list is built.
    return values().stream().map(IContentObjectValue.class::cast).collect(Collectors.toList());
  }

  /**
   * Returns level of this ContentObject, where 0 is the
   * ContentObject without parent and n is one such with n parents
   * @return level of this ContentObject, where 0 is the none and n is one with n ancestors
   * @deprecated
   */
  @Deprecated(since="9.4", forRemoval = true)
  public default int getTreeLevel() {
    // A root is always level 0. Any other object's level is the number of slashes in its uri, so a
    // uri such as "/Labels/Save" gives 2.
    return isRoot() ? 0 : StringUtils.countMatches(uri(), "/");
  }

  /**
   * A container object child which is identified by name.
   * @param name
   * @return child of this container with the specified name
   * @deprecated see {@link ContentObject#child()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval = true)
  public default IContentObject getChild(String name) {
    // An absent child gives null, not an empty Optional. A found child must implement
    // IContentObject or the cast throws.
    return (IContentObject)child().get(name).orElse(null);
  }

  /**
   * Title of an object
   * 
   * @return title of an object
   * @deprecated see {@link ContentObject#name()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval = true)
  public default String getName() {
    return name();
  }

  /**
   * URI identifying this object
   * @return URI identifying this object
   * @deprecated see {@link ContentObject#path()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval = true)
  public default String getUri() {
    return uri();
  }

  /**
   * Returns the parent of the object.
   * @return parent ContentObjet
   * @deprecated see {@link ContentObject#parent()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval = true)
  public default IContentObject getParent() {
    // Casting a null parent gives null without an exception. A non-null parent must implement
    // IContentObject.
    return (IContentObject)parent();
  }

  /**
   * Renames an object
   *
   * @param newName new name
   * @deprecated see {@link #name()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setName(String newName) {
    // not supported
  }

  /**
   * Renames an object
   * <p>Just leave the IUser param null, it is not used internally\n@param newName new name
   * @deprecated see {@link #name()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setName(String newName, String user) {
    // not supported
  }

  /**
   * A readable description of this object
   * @return description of this object
   * @deprecated see {@link ContentObjectMeta#description()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default String getDescription() {
    // Always empty, whatever description was passed to setDescription.
    return "";
  }

  /**
   * Sets the description name.
   * <p>\nSet to <code>null</code> or empty if no description available
   * @param description
   * @deprecated see {@link ContentObjectMeta#setDescription(String)} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setDescription(String description) {
    // not supported
  }

  /**
   * Sets the description name.
   * <p>\nJust leave the IUser param null, it is not used internally\nSet to <code>null</code> or empty if no description available\n\n@param description description of this object
   * @deprecated see {@link ContentObjectMeta#setDescription(String)} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setDescription(String description, String user) {
    // not supported
  }

  /**
   * Returns the date when the object was changed for the last time.
   * @return the date when the object was changed for the last time.
   * @deprecated look for {@link ContentObjectMeta#lastModification()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default Date getChanged() {
    // Returns the time of this call, so two calls give different dates.
    return new Date();
  }

  /**
   * Returns the IUser which changed the object as last.
   * @return IUser which changed the object as last.
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default String getChangedBy() {
    return "";
  }

  /**
   * Unique ID of this object. A GUID will stay the same during export or
   * import.
   *
   * @return Unique ID of this object.
   * @deprecated see {@link ch.veltavan.ivy.cm.value.StringValue#guid()}
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default String getGuid() {
    return ""; // no meaning in new cm
  }

  /**
   * Order in which object will be shown in CM (in tree and explorer).
   * 
   * @return visual order.
   * @deprecated look for {@link ContentObjectMeta#manualOrder()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default int getVisualOrder() {
    // Always -1, whatever order was passed to setVisualOrder.
    return -1;
  }

  /**
   * Order in which object will be shown in CM (in tree and explorer).
   * 
   * 
   * @param order where to place this object
   * @deprecated look for {@link ContentObjectMeta#setManualOrder(int)} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setVisualOrder(int order) {
    // not supported
  }

  /**
   * Order in which object will be shown in CM (in tree and explorer).
   * 
   * 
   * @param order where to place this object
   * @param user user for user access
   * @deprecated look for {@link ContentObjectMeta#setManualOrder(int)} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setVisualOrder(int order, String user) {
    // not supported
  }

  /**
   * Determines the type of this content object
   * @deprecated see {@link ContentObjectMeta#setCoType(CoType)} instead. The content
   * of this object will still have the same mime type, as previously set.
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setContentObjectType(IContentObjectType type) {
    // not supported
  }

  /**
   * Determines the type of this content object
   * @deprecated see
   * {@link ContentObjectMeta#setCoType(CoType, ch.veltavan.ivy.security.ISecurityContext)}
   *             instead. The content of this object will still have the same
   *             mime type, as previously set.
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setContentObjectType(IContentObjectType type, String user) {
    // not supported
  }

  /**
   * Returns the ContentObjectType of this ContentObject
   * @return the ContentObjectType of this ContentObject
   * @deprecated see {@link ContentObjectMeta#coType()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default IContentObjectType getContentObjectType() {
    // The order of these lookups matters. A type known by file extension wins over the old type
    // name, and the synthesized type is used only when both fail.
    String fileExtension = meta().fileExtension();
    var coType = TypeTable.ofExt(fileExtension);
    if (coType != null) {
      return coType;
    }
    // default for old non compliant co-type setting style only setting a name
    if (meta().contentObjectType() == ContentObjectType.FOLDER) {
      return TypeTable.get(CoType.FOLDER);
    }
    if (meta().contentObjectType() == ContentObjectType.STRING) {
      return TypeTable.get(CoType.STRING);
    }
    // A new unknown binary type is built on every call. It keeps the extension as its name and
    // adds a leading dot for its file extension, so "xyz" gives name "xyz" and extension ".xyz".
    return ch.veltavan.ivy.cm.internal.ContentObjectType.create()
            .guid("")
            .name(fileExtension)
            .type(CoType.UNKNOWN)
            .mimeType(CoMimeType.Unknown)
            .dataType(CoDataType.Binary)
            .downloadable(true)
            .iconKey("")
            .fileExtension('.'+fileExtension)
            .rendererName("")
            .toContentObjectType();
  }

  /**
   * Is this object a container and has it at least one content object?
   * @return Is this object a container and has it at least one content object?
   * 
   * @deprecated use {@link #children()} then check {@link ContentObject#exists()}
   */
  @Deprecated(since="9.4", forRemoval=true)
  @PublicAPI
  public default boolean hasChildren() {
    // True for any non-empty child list. Children are not checked with exists().
    return !children().isEmpty();
  }

  /**
   * Adds a new ContentObject of the given type to this ContentObject.
   * The supported types for this 'old' API are: String, Folder, Image, Text, XML, HTML, XHTML, Link, File, Unknown
   * @param name name of the object to add
   * @param co object type of the object to add
   * @return added object
   * 
   * @deprecated use {@link #children()} then check {@link ContentObject#exists()}
   */
  @Deprecated(since="9.4", forRemoval=true)
  @PublicAPI
  public default IContentObject addChild(String name, CoType co) {
    // Only the type is checked here. The name goes to the child factory as given.
    API.checkParameterNotNull(co, "coType");
    // STRING and FOLDER have their own factories. Every other type, including UNKNOWN, becomes a
    // file child below.
    if (co == CoType.STRING) {
      return (IContentObject)child().string(name);
    }
    
    if (co == CoType.FOLDER) {
      return (IContentObject)child().folder(name);
    }
    
    var contentObjecType = TypeTable.get(co);
    // A type with no table entry is created with the extension "any".
    String ext = contentObjecType == null ? "any" : contentObjecType.getFileExtension();
    // Table extensions carry a leading dot, which the file factory gets without it, so ".xyz"
    // becomes "xyz". A value without a leading dot passes through unchanged.
    ext = StringUtils.removeStart(ext, ".");
    return (IContentObject)child().file(name, ext);
  }

  /**
   * Allows to add a child to a container object. Types of valid content
   * objects depend on the content object type of the container.
   * <p>
   * If a new String object will be added, the cultureInfo and value
   * parameters should contain values. All other parameter with string or date
   * type (XHtmlPage, Link, Text, Html, XmlPage) can be null. In this case
   * the new object will be filled with content provided by the content
   * provider. Only the default language is stored as value information.
   * In case of a file or image object fileName should be defined.
   * 
   * @param name of object
   * @param description description for object
   * @param co object type
   * @param userForSecAuth ISessionUser if null, no security access is
   * required
   * @return added object
   * @deprecated use {@link ContentObject#child()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default IContentObject addChild(String name,
          String description,
          CoType co,
          String userForSecAuth) {
    // Description and user are discarded, so this creates the same child as addChild(name, co).
    return addChild(name, co);
  }

  /**
   * Returns if this contentobject has values
   * @return <code>true</code> if this contentobject has values,<br/><code>false</code> otherwise
   * 
   * @deprecated check {@link #values()} is empty
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default boolean hasValues() {
    // This goes through getValues(), so a value that does not implement IContentObjectValue throws
    // here instead of simply being counted.
    return !getValues().isEmpty();
  }

  /**
   * Returns only values by specified date. If object is of an unsupported
   * type null is returned.
   * 
   * @param date for which the values are needed
   * @param cultureInfo language of the contentobjectvalue
   * @return null or the value of this contentobject for the specified date in
   * the specified cultureinfo
   * 
   * @deprecated use {@link #value()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default IContentObjectValue getValue(Date date, Locale cultureInfo) {
    // The date is ignored. The result depends only on the locale.
    return getValue(cultureInfo);
  }

  /**
   * Returns values of simple types by their cultureInfo. If object is of an
   * unsupported type null is returned.
   * 
   * @param cultureInfo for which the value should be returned
   * @return null or the value of this contentobject in the specified cultureinfo
   * 
   * @deprecated see {@link ContentObjectValue#get()}
   */
  @Deprecated(since="9.4", forRemoval=true)
  @PublicAPI
  public default IContentObjectValue getValue(Locale cultureInfo) {
    // Gives the same value as addValue(Locale) for the same locale. Neither creates a separate
    // value.
    return (IContentObjectValue)value().get(cultureInfo);
  }

  /**
   * Returns values of various object types by the unique GUID of the value
   * entry.
   * 
   * @param guid unique identifier of a content object value
   * @return the desired object value or null if not found
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default IContentObjectValue getValue(String guid) {
    // Always null, whatever guid is given.
    return null;
  }

  /**
   * Adds a new value to a content object. With the specified validFrom and
   * validTo parameters, content values changing over time can be
   * supported. <br/>
   * Take care: All parameter should be set to correct values depending on
   * what kind of object you add (see {@link IContentObject#addChild}).
   * Otherwise the returned content object value could be null.
   * 
   * @param description description
   * @param validFrom start of validity
   * @param validTo end of validity
   * @param cultureInfo to support multiple languages also the cultureInfo of
   * the new value should be defined
   * @param userForSecAuth ISessionUser if null, no security access is
   * required
   * @param teaser shorter description
   * @return the newly added value or null
   * 
   * @deprecated use {@link #value()} then {@link ContentObjectValue#get(Locale)} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default IContentObjectValue addValue(String description,
          Date validFrom,
          Date validTo,
          Locale cultureInfo,
          String userForSecAuth,
          boolean teaser,
          String webSafeCaption) {
    // Only the locale is used. Description, validity dates, user, teaser and caption are all
    // discarded.
    return addValue(cultureInfo);
  }

  /**
   * Adds a new value to a content object. With the specified validFrom and
   * validTo parameters, content values changing over time can be
   * supported. <br/>
   * Take care: All parameter should be set to correct values depending on
   * what kind of object you add (see {@link IContentObject#addChild}).
   * Otherwise the returned content object value could be null.
   * 
   * @param cultureInfo to support multiple languages also the cultureInfo of
   * the new value should be defined
   * @return the newly added value or null
   * 
   * @deprecated see {@link ContentObjectValue#get(Locale)}
   */
  @Deprecated(since="9.4", forRemoval=true)
  @PublicAPI
  public default IContentObjectValue addValue(Locale cultureInfo) {
    // This is the same lookup as getValue(Locale), so adding a value twice for one locale gives
    // the same value, not a second one.
    return (IContentObjectValue)value().get(cultureInfo);
  }

  /**
   * Deprecated: touch is called internally when a value is changed.
   * Explicit call should not be needed. Touches the object. To be used when
   * values of a object will change occasionally in time. Then on each access
   * of value information isUpdateNecessary (with validFrom = today and
   * validTo = today, can be called to see if object needs to be updated.
   * When the new value is set, touch should be called.
   * 
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void touch(String userForSecAuth) {
    // ignored
  }
}
