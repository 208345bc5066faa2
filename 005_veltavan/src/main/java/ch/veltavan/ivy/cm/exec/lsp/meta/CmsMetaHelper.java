/*
 * Turns a project's CMS into a tree of meta ContentObject nodes for the language server. The
 * project's root comes first, then, if asked, one root for each CMS of the required projects. Each
 * node copies the uri and type and recurses into its children. Only STRING objects carry
 * locale-to-text values; roots carry none.
 */
package ch.veltavan.ivy.cm.exec.lsp.meta;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CmsMetaHelper {

  /**
   * An empty Optional yields an empty list, and no CMS is looked up.
   */
  public static List<ContentObject> getCmsContentObjectTree(Optional<ProjectModel> project, boolean requriedProjects) {
    if (project.isEmpty()) {
      return List.of();
    }
    var cms = ContentManagementManager.instance().cms(project.get());
    var meta = new ArrayList<ContentObject>();
    // The root node takes the project's name in place of the root object's own name, so each root
    // shows which project it belongs to.
    meta.add(toContentObject(project.get().name(), cms.root()));
    if (requriedProjects) {
      meta.addAll(loadRequiredCmsRoot(ContentManagementManager.findAllCmsFromRequiredProjectsFor(cms)));
    }
    return meta;
  }

  private static List<ContentObject> loadRequiredCmsRoot(Set<ContentManagementSystem> requiredCms) {
    return requiredCms.stream().map(cms -> toContentObject(ContentManagementManager.project(cms).name(), cms.root())).toList();
  }

  /**
   * This calls toContentObject for each child, which calls back here, so the whole subtree is
   * built eagerly down to its leaves.
   */
  private static List<ContentObject> loadChildren(ch.veltavan.ivy.cm.ContentObject root) {
    return root.children().stream()
        .map(CmsMetaHelper::toContentObject)
        .toList();
  }

  private static ContentObject toContentObject(ch.veltavan.ivy.cm.ContentObject object) {
    return new ContentObject(object.name(), object.uri(), object.meta().contentObjectType(), readValues(object), loadChildren(object));
  }

  private static ContentObject toContentObject(String name, ch.veltavan.ivy.cm.ContentObject object) {
    return new ContentObject(name, object.uri(), object.meta().contentObjectType(), Map.of(), loadChildren(object));
  }

  private static Map<String, String> readValues(ch.veltavan.ivy.cm.ContentObject object) {
    if (object.meta().contentObjectType() == ContentObjectType.STRING) {
      // Keys are Locale.toString values, such as "de_CH", each mapped to that locale's stored
      // string.
      return object.values().stream().collect(Collectors.toMap(v -> v.locale().toString(), v -> v.read().string()));
    }
    return Map.of();
  }

}
