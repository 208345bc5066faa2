/*
 * Converts a project's pom.xml so it inherits from the Ivy project parent and depends on the Ivy
 * API. The model is written back only when the pom exists and has no parent yet. The private
 * convert edits the parsed model in place: it sets the parent, the encoding property, the API
 * dependency, the build plugin version, the repositories and the tester dependency versions.
 */
package ch.veltavan.ivy.project.conversion.v131000;

import ch.veltavan.ivy.library.maven.IvyApiDependency;
import ch.veltavan.ivy.library.maven.IvyProjectParent;
import ch.veltavan.ivy.project.conversion.MavenReader;
import ch.veltavan.ivy.project.conversion.MavenWriter;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.UpdateIvyProjectParentConversion;

import java.nio.charset.StandardCharsets;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;

public class AddIvyApi implements ProjectConversion {

  @Override
  public String name() {
    return "Add ivy api to pom.xml";
  }

  public int version() {
    return 131000;
  }

  @Override
  public void convert(ProjectConversionContext ctx) {
    var pom = ctx.project().fs().root().file("pom.xml");
    if (!pom.exists()) {
      ctx.log().warn("pom.xml file does not exist.");
      return;
    }
    Model model = MavenReader.read(pom);
    // A parent of any kind stops the conversion, so the existing parent is never replaced.
    if (model.getParent() != null) {
      ctx.log().warn("pom.xml already has parent specified, ivy api will not be set.");
      return;
    }
    convert(model);
    MavenWriter.write(pom, model);
  }

  static final String POM_XML_NODE_ENCODINGSET = "project.build.sourceEncoding";

  private static void convert(Model model) {
    model.setParent(IvyProjectParent.get());
    String encodingProperty = model.getProperties().getProperty(POM_XML_NODE_ENCODINGSET);
    // Only an exact, case-sensitive 'UTF-8' value is removed; for example, 'utf-8' or 'ISO-8859-1'
    // stays in the properties.
    if (StandardCharsets.UTF_8.name().equals(encodingProperty)) {
      model.getProperties().remove(POM_XML_NODE_ENCODINGSET);
    }
    model.addDependency(IvyApiDependency.get());
    var build = model.getBuild();
    if (build != null) {
      // Clears the version of the first com.axonivy.ivy.ci project-build-plugin, if there is one;
      // poms without a build section are skipped.
      build.getPlugins().stream()
          .filter(p -> "com.axonivy.ivy.ci".equals(p.getGroupId()))
          .filter(p -> "project-build-plugin".equals(p.getArtifactId()))
          .findFirst()
          .ifPresent(projectBuildPlugin -> projectBuildPlugin.setVersion(null));
    }
    UpdateIvyProjectParentConversion.addRepos(model);
    cleanupTestDependencies(model);
  }

  private static void cleanupTestDependencies(Model model) {
    model.getDependencies().stream().filter(AddIvyApi::isTesterDependency)
        .forEach(d -> d.setVersion(null));
  }

  private static boolean isTesterDependency(Dependency d) {
    // Because && binds tighter than ||, this matches exactly two coordinates: unit-tester in
    // com.axonivy.ivy.test and web-tester in com.axonivy.ivy.webtest.
    if ("com.axonivy.ivy.test".equals(d.getGroupId()) && "unit-tester".equals(d.getArtifactId())
        || "com.axonivy.ivy.webtest".equals(d.getGroupId()) && "web-tester".equals(d.getArtifactId())) {
      return true;
    }
    return false;
  }
}
