package ch.veltavan.ivy.resource.datamodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A IResourceDataModel which is able to save
 *
 */
public interface ISavableResourceDataModel extends IResourceDataModel {

  public void save();

  /**
   * @return true if the WorkingModel has changed and should be saved
   */
  public boolean hasChanged();

  /**
   * Same signatures as load and write in AbstractResourceDataModel, whose doRefresh and doSave
   * delegate to them.
   */
  public void load(InputStream stream) throws IOException;

  public void write(OutputStream outputStream) throws IOException;
}
