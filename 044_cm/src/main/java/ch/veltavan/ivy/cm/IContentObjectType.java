package ch.veltavan.ivy.cm;

import ch.veltavan.api.PublicAPI;

/**
 * A API interface so a {@link ContentObjectTypes} can be accessed in scripts.
 * For accessing ContentObjectTypes, never the class-implementation directly,
 * but always the API-interface is used. This allows to extend the classes and
 * only one change is needed to interact with a new version of the object API.
 * 
 * @deprecated look for {@link ContentObjectMeta} instead
 */
@PublicAPI
@Deprecated(since="9.4", forRemoval = true)
public interface IContentObjectType {

  @Deprecated(since="9.3", forRemoval = true)
  public abstract String getGuid();

  @Deprecated(since="9.4", forRemoval = true)
  @PublicAPI
  public abstract String getName();

  /**
   * Constant empty string unless an implementer overrides it.
   */
  @Deprecated(since="9.3", forRemoval = true)
  public default String getEditorName() {
    return "";
  }

  @Deprecated(since="9.4", forRemoval = true)
  public abstract String getRendererClassName();

  @Deprecated(since="9.4", forRemoval = true)
  @PublicAPI
  public abstract CoMimeType getMimeType();

  @Deprecated(since="9.4", forRemoval = true)
  @PublicAPI
  public abstract CoDataType getDataType();

  @Deprecated(since="9.4", forRemoval = true)
  @PublicAPI
  public abstract CoType getCoType();

  @Deprecated(since="9.4", forRemoval = true)
  @PublicAPI
  public abstract boolean isDownloadable();

  /**
   * Callers in IContentObject strip one leading dot from this value before creating file children.
   * The fallback type they build stores the extension with a leading dot.
   */
  @Deprecated(since="9.4", forRemoval = true)
  @PublicAPI
  public abstract String getFileExtension();

  @Deprecated(since="9.4", forRemoval = true)
  public abstract String getIconKey();

  /**
   * Constant empty string unless an implementer overrides it.
   */
  @Deprecated(since="9.3", forRemoval = true)
  @PublicAPI
  public default String getDescription() {
    return "";
  }

  /**
   * Returns -1, the same as IContentObject.getVisualOrder.
   */
  @Deprecated(since="9.3", forRemoval = true)
  public default int getVisualOrder() {
    return -1;
  }

}
