package ch.veltavan.ivy.designer.ui.editor;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

/**
 * Represents an interface for workbench part resource data model editors.
 * 
 */
public interface IResourceDataModelEditor
{
  /**
   * @return the data model lying behind this editor
   */
  ISavableResourceDataModel getDataModel();

  /**
   * Fires a dirty state changed for this editor.
   */
  void fireDirtyStateChanged();

  /**
   * @return <code>true</code> if this editor is currently performing a save to
   *         it's associated resource data model
   */
  boolean isSaving();

  /**
   * Closes this editor without doing a save
   */
  void closeWithoutSave();

  /**
   * In the delegate this reloads only when the storage is out of sync, and asks first if the
   * editor is dirty.
   */
  void reload();

  /**
   * Refresh this editor from external. Especially the child sections and
   * controls needs to be refreshed.
   */
  void refresh(Object hint);

  /**
   * Refresh this editor. Especially the child sections and controls needs to be
   * refreshed.
   */
  void doRefresh(Object hint);

  /**
   * @return the {@link IResourceDataModelProvider} implementation class.
   */
  Class<? extends IResourceDataModelProvider<?, ?>> getProvider();

  /**
   * @return if the current data model is valid. A dialog will be shown if the
   *         data model is not valid.
   */
  boolean validateDataModel();

  /**
   * In the delegate this is true while this editor is the active workbench part. The listener
   * reloads on external changes only then.
   */
  boolean isActive();
}
