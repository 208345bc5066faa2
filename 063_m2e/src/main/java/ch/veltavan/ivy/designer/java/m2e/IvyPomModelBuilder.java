/*
 * Builds Maven models as the default builder does, then edits the effective model in place when
 * its packaging is one of the two ivy types. Dependencies are pruned first and then the build
 * plugin's extension flag is switched off, both by changing the objects the result already holds.
 */
package ch.veltavan.ivy.designer.java.m2e;

import ch.veltavan.ivy.designer.java.m2e.DesignerMavenComponents.IvyPackaging;
import ch.veltavan.ivy.java.restricted.classpath.MavenDependencies;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginContainer;
import org.apache.maven.model.building.DefaultModelBuilder;
import org.apache.maven.model.building.ModelBuildingException;
import org.apache.maven.model.building.ModelBuildingRequest;
import org.apache.maven.model.building.ModelBuildingResult;

/**
 * <h4>Model builder</h4>
 * For ivy packaged projects the effective model is adjusted to:
 * <ul>
 * <li>remove the <code>ivy-api</code> dependencies (without scope or with scope provided)</li>
 * <li>remove embedded jar dependencies of poms read from the archived file system</li>
 * <li>disable the project-build-plugin as Maven extension</li>
 * </ul>
 */
@SuppressWarnings("restriction")
class IvyPomModelBuilder extends DefaultModelBuilder {
  
  /**
   * Packaging values that trigger the adjustments; any other packaging leaves the default result
   * untouched.
   */
  private static Set<String> IVY_PACKAGING = Set.of(IvyPackaging.IAR, IvyPackaging.TEST);
  
  @Override
  protected ModelBuildingResult build(ModelBuildingRequest request, Collection<String> importIds)
          throws ModelBuildingException {

    // The default build runs first so the checks see the merged effective model, including
    // inherited dependencies and plugins.
    var result = super.build(request, importIds);
    Model pom = result.getEffectiveModel();
    if (IVY_PACKAGING.contains(pom.getPackaging())) {
      removeDeps(request.getPomFile(), pom);
      removeBuildExtension(pom);
    }
    return result;
  }

  private static void removeDeps(File pomFile, Model pom) {
    var deps = pom.getDependencies();
    // A null list means there is nothing to prune.
    if (deps == null) {
      return;
    }
    // Both filters remove from the same list; each looks only at its own criteria, so the entries
    // left are those matching neither.
    removeArchiveDeps(pomFile, deps);
    removeIvyApiDeps(deps);
  }

  /**
   * Removes the scoped jar dependencies if the pom file is located
   * within the archived file system.
   * 
   * @param pomFile
   * @param deps
   */
  private static void removeArchiveDeps(File pomFile, List<Dependency> deps) {
    // A pom counts as archived when its absolute path contains the Eclipse filesystem bundle name;
    // a null pom file skips pruning.
    var archivedPom = Optional.ofNullable(pomFile).map(File::getAbsolutePath)
       .filter(path -> path.contains("org.eclipse.core.filesystem"));
    if (archivedPom.isPresent()) {
      // Only dependencies that are both jar-typed and scoped, as judged by the shared helpers, are
      // collected.
      var embeddedJars = deps.stream()
              .filter(dep -> MavenDependencies.isJarType(dep.getType()))
              .filter(dep -> MavenDependencies.hasScope(dep.getScope()))
              .toList();
      // Matches are gathered into a separate list before removal, so the list is not modified
      // while it is being streamed.
      deps.removeAll(embeddedJars);
    }
  }
  
  private static void removeIvyApiDeps(List<Dependency> deps) {
    var ivyApiDeps = deps.stream()
            .filter(IvyPomModelBuilder::isIvyApi)
            .toList();
    deps.removeAll(ivyApiDeps);
  }
  
  /**
   * Example: group com.axonivy.ivy.api with no scope or provided scope is removed; the same group
   * with compile or test scope is kept, as is any other group.
   */
  private static boolean isIvyApi(Dependency dep) {
    if (!"com.axonivy.ivy.api".equals(dep.getGroupId())) {
      return false;
    }
    if (dep.getScope() != null && !"provided".equals(dep.getScope())) {
      return false;
    }
    return true;
  }

  private static void removeBuildExtension(Model pom) {
    // A missing build section or plugin list becomes an empty list, so models without plugins pass
    // through unchanged.
    Optional.ofNullable(pom.getBuild())
            .map(PluginContainer::getPlugins)
            .filter(Objects::nonNull)
            .orElse(List.of())
            .stream()
            .filter(IvyPomModelBuilder::isBuildPlugin)
            .findAny()
            .ifPresent(p -> p.setExtensions(Boolean.FALSE.toString()));
  }

  /**
   * Matches on group and artifact id only, so any version qualifies.
   */
  private static boolean isBuildPlugin(Plugin plugin) {
    if (Objects.equals(plugin.getGroupId(), "com.axonivy.ivy.ci")
            && Objects.equals(plugin.getArtifactId(), "project-build-plugin")) {
      return true;
    }
    return false;
  }
}
