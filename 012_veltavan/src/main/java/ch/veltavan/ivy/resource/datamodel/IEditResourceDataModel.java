/*
 * Editable working copy of a resource data model: its content is loaded from and written to
 * streams, saved, refreshed and checked for changes, and editors are counted down through
 * decreaseEditors.
 */
package ch.veltavan.ivy.resource.datamodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Edit version of a resource data model.
 *
 */
public interface IEditResourceDataModel<T extends IResourceDataModel>
{

  void decreaseEditors();

  void save();

  boolean hasChanged();

  IDataModelStorage getStorage();

  void refresh();

  boolean canModify(Object context);

  boolean isSynchron();

  T getResourceDataModel();

  void load(InputStream newContent) throws IOException;

  void write(OutputStream output) throws IOException;
}
