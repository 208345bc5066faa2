package ch.veltavan.ivy.cm.exec;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.internal.ContentManagementImpl;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.Optional;

/**
 * Public entry point for reading content objects and their values by URI.
 */
@PublicAPI
public interface ContentManagement
{
  /**
   * Returns the {@link String content} of the ContentObjectValue 
   *  addressed with an URI
   *  <br><br>
   *  Uri:          app/path/fileName_en_US.ext <br>
   *    path:         /folder1/folder2 <br>
   *    fileName:     cmsFileName <br>
   *    locale:       _en_US <br>
   *    ext (format): .ext <br>
   * 
   *  <br><br>
   *  @param uri app/path/fileName_en_US.ext
   *  
   *  @return String content of a ContentObjectValue
   */
  @PublicAPI
  default String co(String uri)
  {
    // Shortcut for content(uri) with the resolver left at its defaults.
    return content(uri).get();
  }

  
  /**
   * Content resolver for an uri and locale specified by the resolver
   * @see ContentManagement#co(String)
   * @param uri uri of the content
   */
  @PublicAPI
  ContentResolver content(String uri);

  /**
   * Returns the relative resource path of the ContentObjectValue addressed with an URI
   * @see ContentManagement#content(String)
   * @param uri app/path/fileName_en_US.ext
   * @return String relative resource path
   */
  @PublicAPI
  default String ref(String uri)
  {
    // Shortcut for reference(uri) with the resolver left at its defaults.
    return reference(uri).get();
  }
  
  /**
   * Reference resolver for an uri and locale specified by the resolver
   * @see ContentManagement#ref(String)
   * @param uri uri of the content
   */
  @PublicAPI
  ReferenceResolver reference(String uri);

  /**
   * Returns the content object addressed with an URI
   *  <br><br>
   *  Uri:          app/path/fileName_en_US.ext <br>
   *    path:         /folder1/folder2 <br>
   *    fileName:     cmsFileName <br>
   *    locale:       _en_US <br>
   *    ext (format): .ext <br>
   * 
   *  <br><br>
   *  @param uri app/path/fileName_en_US.ext
   *  
   *  @return ContentObject object
   */
  @PublicAPI
  Optional<ContentObject> findObject(String uri);

  /**
   * Returns the ContentObject as resolvable
   * @param co ContentObject
   */
  @PublicAPI
  ContentObjectValueResolver findValue(ContentObject co);
  
  
  /**
   * Returns all values for a ContentObject addressed by an URI
   * @param uri URI of the content object
   */
  @PublicAPI
  ContentObjectValueResolver findValue(String uri);

  /**
   * Gets the {@link ContentManagement} of the {@link Project} that is currently executed. 
   * 
   * If no project is currently executed, {@code null} will be returned.
   * @return the current content management system for the project
   */
  static ContentManagement current() {
    // With no executing project this returns null instead of throwing, so callers must check the
    // result.
    ContentManagementSystem cms = ContentManagementManager.current();
    if (cms == null) {
      return null;
    }
    return ContentManagement.of(cms);
  }

  /**
   * Gets the {@link ContentManagement} for a specified {@link ContentManagementSystem}.
   * @param cms the cms
   * @return the content management system for the cms
   */
  static ContentManagement of(ContentManagementSystem cms) {
    // Each call creates a new wrapper around the given CMS.
    return new ContentManagementImpl(cms);
  }

  /**
   * Gets the {@link ContentManagement} for a specified {@link Project}. 
   * @param project the project
   * @return the content management system for the project
   */
  static ContentManagement of(Project project) {
    // Resolves the project's CMS through the manager, then wraps it in the same way as of(cms).
    ContentManagementSystem cms = ContentManagementManager.instance().cms(project);
    return ContentManagement.of(cms);
  }

  /**
   * Gets the {@link ContentManagement} of the project that a process model version stands for.
   * @param pmv the process model version
   * @return the content management system for the process model version
   */
  static ContentManagement of(IProcessModelVersion pmv) {
    return ContentManagement.of(ContentManagementManager.instance().cms(pmv));
  }

  /**
   * Gets the related {@link ContentManagementSystem} of a certain {@link Project}.
   * 
   * @param project the project
   * @return the {@link ContentManagementSystem}
   */
  static ContentManagementSystem cms(Project project) {
    return ContentManagementManager.instance().cms(project);
  }

  /**
   * Gets the related {@link ContentManagementSystem} of a certain {@link ProjectModel}.
   * 
   * @param projectModel the project model
   * @return the {@link ContentManagementSystem}
   */
  static ContentManagementSystem cms(ProjectModel projectModel)
  {
    return ContentManagementManager.instance().cms(projectModel);
  }

  /**
   * Gets the {@link ContentManagement} for global {@link ContentManagementSystem}.
   * @return the system content management system
   */
  static ContentManagement system() {
    // Wraps the manager's system CMS directly rather than going through of(cms).
    return new ContentManagementImpl(ContentManagementManager.instance().system());
  }

  /**
   * Resolves the CMS of an application through the manager.
   */
  static ContentManagementSystem cms(Application app) {
    return ContentManagementManager.instance().cms(app);
  }
}
