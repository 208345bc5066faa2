package ch.veltavan.ivy.designer.decorator;

import java.net.URI;

import org.eclipse.core.resources.IFile;

public class DecoratorFactory {

  private static final String RESOURCE_FILE_SCHEMA = "res";

  public static URI create(IFile file) {
    // The portable path always uses '/', so icons/a.png becomes res:/icons/a.png.
    return URI.create(RESOURCE_FILE_SCHEMA + ":/" + file.getProjectRelativePath().toPortableString().toString());
  }

}
