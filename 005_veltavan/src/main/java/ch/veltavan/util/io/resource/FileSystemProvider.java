/*
 * Type returned by FileSystem.provider(); it declares no methods.
 */
package ch.veltavan.util.io.resource;

public interface FileSystemProvider
{

}
