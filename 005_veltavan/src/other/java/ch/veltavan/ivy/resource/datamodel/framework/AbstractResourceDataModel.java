/*
 * A base for a single data model that answers its project, resource and immutability from the
 * storage it was built with, and reads or writes that storage through overridable hooks. refresh
 * goes through doRefresh into load, and save through doSave into write; both hooks do nothing by
 * default, so a subclass that overrides neither keeps no content. Equality and hash code are final
 * and rest on the storage and the exact runtime class.
 */
package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.io.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractResourceDataModel implements IResourceDataModel {

  private final IDataModelStorage storage;
  private final AbstractResourceDataModelProvider<?,?> provider;

  protected AbstractResourceDataModel(IDataModelStorage storage,
      AbstractResourceDataModelProvider<?,?> provider) {
    this.storage = storage;
    this.provider = provider;
  }
    
  @Override
  public ProjectModel project() {
    return getStorage().project();
  }

  @Override
  public Resource resource() {
    return getStorage().resource();
  }

  @Override
  public IDataModelStorage getStorage() {
    return storage;
  }

  @Override
  public void refresh() {
    doRefresh();
  }

  /**
   * True only when the storage is a workspace resource and exists; a storage that exists but is
   * not a resource gives false.
   */
  protected boolean existsResource() {
    if (getStorage().isResource() && getStorage().exists()) {
      return true;
    }
    return false;
  }

  /** 
   * writes back data model content <p>
   * <i>Default implementation:</i><br>
   * calls {@link AbstractResourceDataModel#write(OutputStream)}
   */
  protected void save() {
    doSave();
  }

  @Override
  public boolean isImmutable() {
    return getStorage().isImmutable();
  }

  /**
   * @return the DataModelProvider
   */
  public IResourceDataModelProvider<?,?> getProvider() {
    return provider;
  }
  
  /**
   * Default implementation: <br>
   * Executes {@link AbstractResourceDataModel#load(InputStream)} with the content given by the resource.
   */
  protected void doRefresh() {
    // The try-with-resources closes the contents stream even when load throws, and every failure,
    // IOException included, is rethrown as ResourceDataModelException naming the storage.
    try (InputStream contents = getStorage().getContents()) {
      load(contents);
    } catch (Exception ex) {
      throw new ResourceDataModelException("Could not load "+ getStorage().getName(), ex);
    }
  }

  public void load(InputStream inputStream) throws IOException {
    // NO-OP
  }

  protected void doSave() {
    // As in doRefresh, the stream is closed after write; the error message uses the project
    // relative path rather than the storage name.
    try (OutputStream stream = getStorage().getContentOutputStream();) {
      write(stream);
    } catch (Exception ex) {
      throw new ResourceDataModelException("Could not save '"+ getStorage().projectRelativePath() +"'", ex);
    }
  }

  public void write(OutputStream stream) throws IOException, ResourceDataModelException {
  }

  
  /**
   * Subclasses change equality only through equalsInternal and hashCodeInternal, so both must be
   * overridden together.
   */
  @Override
  public final boolean equals(Object obj) {
   return equalsInternal(obj); 
  }
  
  protected boolean equalsInternal(Object obj) {
    if (obj == this) {
      return true;
    }
    
    // Only instances of exactly the same class pass this check, so equality is symmetric.
    if (obj != null && getClass() == obj.getClass()) {
      AbstractResourceDataModel other = (AbstractResourceDataModel)obj;
      // Two models of the same class over equal storages are equal even if their loaded content
      // differs.
      return getStorage().equals(other.getStorage());
    }
    
    return false;
  }
  
  @Override
  public final int hashCode() {
    return hashCodeInternal();
  }

  protected int hashCodeInternal() {
    // The hash uses only the storage, matching equalsInternal; models of different classes over
    // one storage share a hash but are not equal.
    return getStorage().hashCode();
  }
}
