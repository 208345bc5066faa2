/*
 * File node that is read through a FileReader and written or appended through a FileWriter.
 */
package ch.veltavan.util.io.resource;

public interface FileResource extends Resource
{
  FileReader read();

  FileWriter write();

  FileWriter append();

  long size();
}
