/*
 * Turns a workspace file into a 'res' URI whose path is the project-relative path, so icons/a.png
 * becomes res:/icons/a.png; a malformed path raises IllegalArgumentException.
 */
package ch.veltavan.ivy.designer.decorator;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFile;

public class DecoratorFactory {

  private static final String RESOURCE_FILE_SCHEMA = "res";

  public static URI create(IFile file) {
    try {
      return new URI(RESOURCE_FILE_SCHEMA, null, "/" + file.getProjectRelativePath().toPortableString(), null, null);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
  }

}
