/*
 * Maps a rest client key to that client's folder under the project's src_generated/rest tree. The
 * key is passed through ConfigKeySanitizer first, so the folder name can differ from the raw key.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi;

import ch.veltavan.ivy.configuration.restricted.ConfigKeySanitizer;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FolderResource;

public class RestClientSourceFolder
{

  public static FolderResource sourceFolder(ProjectModel project, String key)
  {
    return project.fs().root().folder("src_generated")
            .folder("rest")
            .folder(ConfigKeySanitizer.sanitize(key));
  }

}
