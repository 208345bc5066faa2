package ch.veltavan.ivy.cm;

import java.util.Optional;

/**
 * Access to the children of a content object by name. A name may be a path, e.g. "a/b".
 */
public interface ContentObjectChildAccessor
{
  /**
   * @param name the name of the child
   * @return the child; empty if there is none
   */
  Optional<ContentObject> get(String name);

  /**
   * @param name the name of the child
   * @return true if the child exists
   */
  boolean exists(String name);

  /**
   * @param name the name of the child
   * @return the string child with the name; created if it does not exist
   */
  ContentObject string(String name);

  /**
   * @param name the name of the child
   * @return the folder child with the name; created if it does not exist
   */
  ContentObject folder(String name);

  /**
   * @param name the name of the child
   * @param fileExtension the file extension, e.g. "png"
   * @return the file child with the name; created if it does not exist
   */
  ContentObject file(String name, String fileExtension);
}
