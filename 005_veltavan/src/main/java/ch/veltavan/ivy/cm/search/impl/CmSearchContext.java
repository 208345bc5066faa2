/*
 * Resolves the content management systems a search walks, widening from one CMS to its override
 * project and the projects that project requires.
 */
package ch.veltavan.ivy.cm.search.impl;

import ch.veltavan.ivy.application.project.OverrideProjectConfiguration;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;

import java.util.ArrayList;
import java.util.List;

class CmSearchContext {

  private final ContentManagementSystem cms;

  CmSearchContext(ContentManagementSystem cms) {
    this.cms = cms;
  }

  /**
   * The given cms is not added itself. The CMS of the override project comes first, then one CMS
   * per required project, so earlier entries are searched, and count toward the limit, before
   * later ones.
   */
  List<ContentManagementSystem> getCurrentAndAllRequired() {
    Project project = ContentManagementManager.project(cms);
    Project topLevelProject = OverrideProjectConfiguration.getOverrideProject(project);
    var manager = ContentManagementManager.instance();
    var topLevelCms = manager.cms(topLevelProject);
    var context = new ArrayList<ContentManagementSystem>();
    context.add(topLevelCms);
    topLevelProject.allRequiredProjects()
            .map(p -> manager.cms(p.model()))
            .forEach(context::add);
    return context;
  }

}
