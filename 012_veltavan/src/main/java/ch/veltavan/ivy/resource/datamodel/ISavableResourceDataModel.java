package ch.veltavan.ivy.resource.datamodel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/** 
 * Interface for the root elements of version MANAGED resources.
 * (e.g. Overview)
 */
public interface ISavableResourceDataModel extends IResourceDataModel 
{
  /**
   * Transfers the changed content to the workspace.
   */
  void save();

  default void save(IProgressMonitor monitor)
  {
    save();
  }

  /**
   * Returns <code>true</code> if the data model was changed.
   * 
   * @return <code>true</code> if the model is dirty
   */
  boolean hasChanged();
  
  /**
   * Load the changes into the data model.
   * @param newContent an input stream for the new content
   * @throws IOException
   * @throws ResourceDataModelException 
   */
  void load(InputStream newContent) throws IOException, ResourceDataModelException;

  /**
   * Provide the new content as stream.
   * @param output an output stream to write the new content
   * @throws IOException
   * @throws ResourceDataModelException 
   */
  void write(OutputStream output) throws IOException, ResourceDataModelException;  
}
