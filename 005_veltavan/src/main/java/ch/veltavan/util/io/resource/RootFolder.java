/*
 * Folder type returned by FileSystem.root(); it adds no methods.
 */
package ch.veltavan.util.io.resource;

public interface RootFolder extends FolderResource
{

}
