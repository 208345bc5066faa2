/*
 * Collects the content objects for a URI from a CMS and the CMSs it inherits from. System and
 * application CMSs return at most their own object; a project CMS yields up to three, in priority
 * order: application CMS, top-level override project, then the first required project that defines
 * the URI.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.application.project.OverrideProjectConfiguration;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;

import java.util.ArrayList;
import java.util.List;

public class ContentObjectFinder {

  private final ContentManagementSystem cms;

  ContentObjectFinder(ContentManagementSystem cms) {
    this.cms = cms;
  }

  public List<ContentObject> find(String uri) {
    if (ContentManagementManager.isSystem(cms)) {
      return read(uri);
    }
    var app = ContentManagementManager.app(cms);
    if (app != null) {
      return read(uri);
    }
    var project = ContentManagementManager.project(cms);
    if (project == null) {
      // A CMS that is neither system, application nor project finds nothing.
      return List.of();
    }
    var result = new ArrayList<ContentObject>();
    var manager = ContentManagementManager.instance();

    var appCms = manager.cms(project.app());
    var co = appCms.get(uri);
    if (co.isPresent()) {
      result.add(co.get());
    }

    var topLevelProject = OverrideProjectConfiguration.getOverrideProject(project);
    var topLevelCms = manager.cms(topLevelProject.model());
    co = topLevelCms.get(uri);
    if (co.isPresent()) {
      result.add(co.get());
    }

    // Only the first required project that defines the URI counts, so the order of
    // allRequiredProjects decides which one wins.
    co = topLevelProject.allRequiredProjects()
            .map(p -> manager.cms(p.model()))
            .flatMap(requiredProject -> requiredProject.get(uri).stream())
            .findFirst();
    if (co.isPresent()) {
      result.add(co.get());
    }

    return result;
  }

  private List<ContentObject> read(String uri) {
    // Returns an empty list when the CMS lacks the URI, never null.
    return cms.get(uri).map(List::of).orElseGet(List::of);
  }

}
