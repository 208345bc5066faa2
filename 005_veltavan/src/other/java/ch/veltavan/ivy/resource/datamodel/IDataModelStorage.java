package ch.veltavan.ivy.resource.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstraction for the physical storage of data model entries.
 * Typically {@link Stream} or {@link Resource} technology-specific data model resources
 * 
 */
public interface IDataModelStorage {
  
  /**
   * Gets an input stream to read the storage content.
   * 
   * @return the input stream
   */
  @Deprecated
  public InputStream getContents();

  /**
   * Gets an output stream to write to the storage.
   * 
   * @return the output stream
   */
  @Deprecated
  public OutputStream getContentOutputStream() throws IOException;

  /**
   * @return unique name of the storage denoted
   */
  public String getName();

  /**
   * @return true if the storage exists at the source
   */
  public boolean exists();
  
  /**
   * Determines whether the storage can be modified.
   * 
   * @return true if this storage is a store for data model entries that cannot be manipulated
   */
  public boolean isImmutable();

  /**
   * @return project relative path of the storage represented
   */
  public FilePath projectRelativePath();
  
  /**
   * @return project at where the storage can be found 
   */
  public ProjectModel project();

  /**
   * @return true if the storage is represented by an IResource
   */
  public boolean isResource();

  /**
   * @return the IResource referencing the storage - maybe null
   */
  public Resource resource();

}
