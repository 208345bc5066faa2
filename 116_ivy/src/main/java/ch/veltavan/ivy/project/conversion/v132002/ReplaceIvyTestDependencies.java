/*
 * Reads the project's pom.xml and, only when its parent is recognised as the ivy project parent,
 * swaps the unit-tester and web-tester test dependencies for the current test API dependencies.
 * The hasChanged flag is reset each run after the guards, set by any replacement, and gates the
 * single write back, so an untouched pom is not rewritten.
 */
package ch.veltavan.ivy.project.conversion.v132002;

import ch.veltavan.ivy.library.maven.IvyTestApiDependency;
import ch.veltavan.ivy.library.maven.IvyWebTestApiDependency;
import ch.veltavan.ivy.project.conversion.MavenReader;
import ch.veltavan.ivy.project.conversion.MavenWriter;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.UpdateIvyProjectParentConversion;

import java.util.List;

import org.apache.maven.model.Dependency;

public class ReplaceIvyTestDependencies implements ProjectConversion {

  static final String POM_XML_NODE_ENCODINGSET = "project.build.sourceEncoding";

  /**
   * Shared between convert and replaceDependency; it is only read after convert resets it, so a
   * value left from an earlier run has no effect.
   */
  private boolean hasChanged = false;

  @Override
  public String name() {
    return "Replace ivy test dependencies in pom.xml";
  }

  @Override
  public int version() {
    return 132002;
  }

  @Override
  public void convert(ProjectConversionContext ctx) {
    var pom = ctx.project().fs().root().file("pom.xml");
    // A missing pom only logs a warning and the conversion ends without failing.
    if (!pom.exists()) {
      ctx.log().warn("pom.xml file does not exist.");
      return;
    }

    var model = MavenReader.read(pom);
    var parent = model.getParent();
    // Projects with another parent are left untouched.
    if (!UpdateIvyProjectParentConversion.isIvyProjectParent(parent, ctx)) {
      return;
    }

    List<Dependency> deps = model.getDependencies();
    hasChanged = false;

    replaceUnitTester(deps);
    replaceWebTester(deps);

    if (hasChanged) {
      MavenWriter.write(pom, model);
    }
  }

  private void replaceUnitTester(List<Dependency> deps) {
    // findAny picks one matching entry; replaceDependency then swaps every list entry equal to it.
    deps.stream().filter(d -> "com.axonivy.ivy.test".equals(d.getGroupId()) && "unit-tester".equals(d.getArtifactId()))
        .findAny().ifPresent(d -> replaceDependency(deps, d, IvyTestApiDependency.get()));
  }

  private void replaceWebTester(List<Dependency> deps) {
    deps.stream().filter(d -> "com.axonivy.ivy.webtest".equals(d.getGroupId()) && "web-tester".equals(d.getArtifactId()))
        .findAny().ifPresent(d -> replaceDependency(deps, d, IvyWebTestApiDependency.get()));
  }

  private void replaceDependency(List<Dependency> deps, Dependency oldDep, Dependency newDep) {
    hasChanged = true;
    // Replaces in place, so the new dependency keeps the old one's position in the list that is
    // written back.
    deps.replaceAll(d -> d.equals(oldDep) ? newDep : d);
  }
}
