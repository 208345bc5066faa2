package ch.veltavan.ivy.cm;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.cm.impl.CmUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Date;
import java.util.Locale;

/**
 * A API interface so a {@link IContentObjectValue} can be accessed in scripts.
 * For accessing ContentObjectValues, never the class-implementation directly,
 * but always the API-interface is used. This allows to extend the classes and
 * only one change is needed to interact with a new version of the object API.
 *
 */
@PublicAPI
@Deprecated(since="9.4", forRemoval = true)
public interface IContentObjectValue
  extends ContentObjectValue, IContentManagementEntity
{
  /**
   * Returns the cultureInfo of this ContentObjectValue.
   *
   * @return the cultureInfo of this ContentObjectValue.
   * @deprecated see {@link #locale()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default Locale getLanguage() {
    // The locale is read from the value itself. setLanguage does not change it.
    return locale();
  }

  /**
   * Returns the parent ContentObject of this ContentObjectValue.
   *
   * @return the parent ContentObject of this ContentObjectValue.
   * @deprecated see {@link #parent()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default IContentObject getContentObject() {
    // Casting a null parent gives null. A non-null parent must implement IContentObject.
    return (IContentObject) parent();
  }

  /**
   * Returns the content of this ContentObjectValue as a string.
   *
   * @return the content of this ContentObjectValue as a string.
   * @deprecated see {@link ContentObjectValue#read()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default String getContentAsString() {
    // Every content getter calls read() again, so each call reads the content anew.
    return read().string();
  }

  /**
   * Returns the content of this ContentObjectValue as a character stream.
   *
   * @return the content of this ContentObjectValue as a character stream.
   * @deprecated see {@link ContentObjectValue#read()}
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default Reader getContentAsCharacterStream() {
    return read().reader();
  }

  /**
   * Returns the content of this ContentObjectValue as a byte array.
   *
   * @return the content of this ContentObjectValue as a byte array.
   * @deprecated see {@link ContentObjectValue#read()}
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default byte[] getContentAsByteArray() {
    return read().bytes();
  }

  /**
   * Returns the content of this ContentObjectValue as an input stream.
   *
   * @return the content of this ContentObjectValue as a input stream.
   * @deprecated use {@link ContentObjectValue#read()}.inputStream() instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default InputStream getContentAsBinaryStream() {
    return read().inputStream();
  }

  /**
   * Sets the content of this ContentObjectValue as a String and stores it in
   * the CMS.
   *
   * @param content a String containing the content data.
   * @deprecated use {@link ContentObjectValue#write()} instead!
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default void setContent(String content) {
    // The content is written on this call, so no separate save step follows.
    write().string(content);
  }

  /**
   * Returns description of the object.
   *
   * @return description of the object.
   * @deprecated this could be interpreted based on {@link #getValidFrom()} or {@link #getValidTo()}
   * see {@link ContentObjectValue#get()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default String getDescription() {
    // Always empty. setDescription stores nothing.
    return "";
  }

  /**
   * Sets description of the object. Is visible only for editors and
   * designers in CMS.
   *
   * @param description description of this object
   * @deprecated see {@link ContentObjectValue#read()} instead
   */
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  public default void setDescription(String description) {
    // ignore; has no meaning anymore
  }

  /**
   * Sets description of the object. Is visible only for editors and
   * designers in CMS.
   *
   * @param description description of this object
   * @param userForSecAuth IUser if null, no security access is required
   * @deprecated see {@link ContentObjectValue#read()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setDescription(String description, String userForSecAuth) {
    // ignore; has no meaning anymore
  }

  /**
   * Sets the language of this object which corresponds to the name of a
   * cultureinfo, e.g. "de-CH" for swiss german.
   *
   * @param cultureInfo culture info:
   *
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setLanguage(Locale cultureInfo) {
    // not supported
  }

  /**
   * Sets the language of this object which corresponds to the name of a
   * cultureinfo, e.g. "de-CH" for swiss german.
   * <p>\nJust leave the IUser param null, it is not used internally
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setLanguage(Locale cultureInfo, String user) {
    // Passes on to setLanguage(Locale), which does nothing, so the locale and the user are both
    // ignored.
    setLanguage(cultureInfo);
  }

  /**
   * Returns the date from when on this object is valid.
   *
   * @return the date from when on this object is valid.
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default Date getValidFrom() {
    // Returns the time of this call. setValidFrom stores nothing.
    return new Date();
  }

  /**
   * Sets the date from when on this object is valid.
   *
   * @param date to set
   * @param userForSecAuth IUser may be null
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setValidFrom(Date date, String user) {
    // not supported
  }

  /**
   * Returns the date until when on this object is valid.
   *
   * @return the date until when on this object is valid.
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default Date getValidTo() {
    // Returns the time of this call. setValidTo stores nothing.
    return new Date();
  }

  /**
   * Sets the date until when on this object is valid.
   *
   * @param date to set
   * @param userForSecAuth IUser may be null
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setValidTo(Date date, String user) {
    // not supported
  }

  /**
   * Returns the last modification date of this ContentObjectValue.
   *
   * @return the last modification date of this ContentObjectValue.
   * @deprecated look for {@link ContentObjectMeta#lastModification()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default Date getChanged() {
    // Returns the time of this call, not a stored modification time.
    return new Date();
  }

  /**
   * Returns the name of the user who changed this ContentObjectValue at
   * last.
   *
   * @return the name of the user who changed this ContentObjectValue as dast.
   * @deprecated no successor
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default String getChangedBy() {
    return "";
  }

  /**
   * Returns the unique ID of this ContentObjectValue. A GUID will stay the
   * same during export or import.
   *
   * @return the unique ID of this ContentObjectValue.
   * @deprecated know having a guid is an internal technical detail,
   * which should not be exposed to the user
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default String getGuid() {
    return "";
  }

  /**
   * Returns the content object type for this object. The cached information
   * in DB will not be refreshed!
   *
   * @return the content object type for this object.
   * @deprecated look for {@link ContentObjectMeta#coType()} of the parent
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default IContentObjectType getContentObjectType() {
    // The type comes from the parent object. A value without a parent makes this call throw
    // NullPointerException.
    return getContentObject().getContentObjectType();
  }

  /**
   * Checks if this is the default value. There can be only one default value
   * for each language.
   *
   * @return if this is the default value.
   * @deprecated always returns false
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default boolean isDefault() {
    // Always false. Both setDefault variants do nothing.
    return false;
  }

  /**
   * Sets if this is default value. There can be only one default value for
   * each language.
   *
   * @param isDefault true or false
   * @deprecated see {@link #isDefault()}
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setDefault(boolean isDefault) {
    // not supported anymore
  }

  /**
   * Sets if this is default value. There can be only one default value for
   * each language.
   * <p>\nJust leave the IUser param null, it is not used internally\nFor
   * single value objects like LargeStrings isDefault should be set to true.
   *
   * @param isDefault true or false
   * @param userForSecAuth IUser if null, no security access is required
   * @see IContentObjectValue#setDefault
   * @deprecated see {@link #isDefault()}
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setDefault(boolean isDefault, String userForSecAuth) {
    // Passes on to setDefault(boolean), which does nothing, so the flag and the user are ignored.
    setDefault(isDefault);
  }

  /**
   * Teaser or caption depending on the object type. Will be empty for
   * strings ({@link ContentObjectValue#get()} instead).
   *
   * @return Teaser or caption depending on the object type.
   * @deprecated information did succeed to {@link ContentObjectValue#get()}
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default String getPropertyString() {
    return "";
  }

  /**
   * Teaser or caption depending on the object type.
   * <br/><br/>Will disappear the next release!
   *
   * @param webSafeCaption caption depending on the object type.
   * @param userForSecAuth IUser may be null if no security access is required
   * @deprecated information did succeed to {@link ContentObjectValue#get()}
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setPropertyString(String webSafeCaption, String user) {
      // not supported anymore
  }

  /**
   * Sets the content of this ContentObjectValue.
   *
   * @param content a String containing the content data.
   * @param userForSecAuth IUser if null, no security access is required
   * @deprecated use {@link ContentObjectValue#write()} instead!
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setContent(String content, String user) {
    // The user is dropped. The content is written exactly as by setContent(String).
    setContent(content);
  }

  /**
   * Sets the content of this ContentObjectValue.
   *
   * @param inputStream an input stream containing the content data.
   * @param contentLength the length of the content which will be transfered.
   * @deprecated use {@link ContentObjectValue#write()} instead!
   */
  @Deprecated(since="9.4", forRemoval=true)
  @PublicAPI
  public default void setContent(InputStream content, int contentLength) {
    // The whole stream is written. contentLength does not limit how much is read.
    write().inputStream(content);
    // The stream is closed here only when contentLength is 0 and the stream is not null. For any
    // other length this method leaves it open.
    if (contentLength == 0 && content != null) {
      // Closing happens after the write, so write().inputStream must have consumed the stream by
      // then. A failure while closing is swallowed.
      try {
        content.close();
      } catch (IOException ex) {
        // ignore
      }
    }
  }

  /**
   * Sets the content of this ContentObjectValue.
   *
   * @param inputStream an input stream containing the content data.
   * @param contentLength the length of the content which will be transfered.
   * @param userForSecAuth IUser if null, no security access is required
   * @deprecated use {@link ContentObjectValue#write()} instead!
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void setContent(InputStream content, int contentLength, String user) {
    // The user is dropped. The length rules of setContent(InputStream, int) still apply.
    setContent(content, contentLength);
  }

  /**
   * Sets the content of this ContentObjectValue.
   *
   * @param reader a reader containing the content data.
   * @param contentLength the length of the content which will be transfered.
   * @deprecated use {@link ContentObjectValue#write()} instead!
   */
  @Deprecated(since="9.4", forRemoval=true)
  @PublicAPI
  public default void setContent(Reader reader, int contentLength) {
    // The whole reader is written. contentLength does not limit how much is read.
    write().reader(reader);
    // The reader is closed here only when contentLength is 0 and the reader is not null. For any
    // other length this method leaves it open.
    if (contentLength == 0 && reader != null) {
      try {
        reader.close();
      } catch (IOException ex) {
        // ignore
      }
    }
  }

  /**
   * @deprecated use {@link ContentObjectValue#write()} instead!
   */
  @Deprecated(since="9.3", forRemoval=true)
  @PublicAPI
  public default void setContent(Reader reader, int contentLength, String user) {
    // The user is dropped. The length rules of setContent(Reader, int) still apply.
    setContent(reader, contentLength);
  }

  /**
   * Convenience method for setting the content of StringObjects etc. with a
   * file. Imports the content of a file as a string or as a binary stream if
   * the
   * file is not a text file. The content value is immediately updated.
   *
   * @param file from which the content should be set.
   * @param charset, to decide if the file should be imported as text or as binary stream.
   * See also exportContentToFile(...)
   * @see IContentObjectValue#exportContentToFile(File, String)
   * @deprecated see {@link ContentObjectValue#write()} instead
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default void importContentFromFile(File contentFile, String charset) {
    // The charset decides whether the file is taken as text or as binary. The content is updated
    // on this call.
    CmUtil.importContentFromFile(this, contentFile, charset);
  }

  /**
   * Convenience method for setting the content of StringObjects etc. with a
   * file. Imports the content of a file as a string or as a binary stream if
   * the
   * file is not a text file. The content value is immediately updated.
   *
   * @param file from which the content should be set.
   * @param contentCharset, to decide if the file should be imported as text or as binary stream.
   * See also exportContentToFile(...)
   * @param userForSecAuth IUser if null, no security access is required
   * @throws java.io.IOException
   * @see IContentObjectValue#exportContentToFile(File, String)
   * @deprecated see {@link ContentObjectValue#write()} instead
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void importContentFromFile(File contentFile, String contentCharset, String user) throws IOException {
    // The user is dropped. This behaves exactly like the two-argument variant.
    importContentFromFile(contentFile, contentCharset);
  }

  /**
   * Convenience method for exporting the content of StringObjects etc. to a
   * file. Exports the content to a file in a textual or binary form
   * depending on the object's behaviour. Not suitable for LargeStrings or
   * LargeBinaries. The content value is immediately refreshed from CMS.
   *
   * @param file to which the content should be saved.
   * @param characterEncoding to decide if the file should be exported as text or as binary stream. See
   * also importContentFromFile(...)
   * @see IContentObjectValue#importContentFromFile(File, String, IUser)
   * @deprecated see {@link ContentObjectValue#read()} instead
   */
  @Deprecated(since="9.4", forRemoval=true)
  @PublicAPI
  public default void exportContentToFile(File contentFile, String characterEncoding) {
    // The characterEncoding decides whether the content is written as text or as binary.
    CmUtil.exportContentToFile(this, contentFile, characterEncoding);
  }

  /*
   * Deletes this object
   *
   * @param user ISessionUser if null, no security access is required
   */
  @PublicAPI
  @Deprecated(since="9.3", forRemoval=true)
  public default void delete(String user) {
    // The user is dropped, so the deletion runs without any check tied to that user.
    delete();
  }

  /**
   * This is the only member here without a default, so every implementer must provide it.
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public int getContentVersionHashCode();

  /**
   * This differs from IContentObject.isValid, which asks exists(). A value reports true even after
   * delete().
   */
  @PublicAPI
  @Deprecated(since="9.4", forRemoval=true)
  public default boolean isValid() {
    // always valid
    return true;
  }

}
