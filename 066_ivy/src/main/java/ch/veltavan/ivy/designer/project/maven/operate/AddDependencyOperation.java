/*
 * Edits the pom's DOM through the shared PomElements helpers: the dependencies section is found or
 * created, and a new dependency element is appended only when no entry with the same groupId and
 * artifactId exists.
 */
package ch.veltavan.ivy.designer.project.maven.operate;

import java.util.Objects;

import org.apache.maven.model.Dependency;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits;
import org.w3c.dom.Document;

/**
 * Adds a dependency to the pom's dependencies section. A dependency with the same groupId and
 * artifactId that the pom already lists is left as it is.
 */
public class AddDependencyOperation implements PomEdits.Operation {

  private final Dependency dependency;

  public AddDependencyOperation(Dependency dependency) {
    this.dependency = dependency;
  }

  @Override
  public void process(Document document) {
    var dependencies = PomElements.getOrCreate(document.getDocumentElement(), "dependencies");
    // Objects.equals lets a dependency without groupId match a pom entry that has no groupId
    // element either.
    boolean known = PomElements.children(dependencies, "dependency")
            .anyMatch(dep -> Objects.equals(dependency.getGroupId(), PomElements.text(dep, "groupId"))
                    && Objects.equals(dependency.getArtifactId(), PomElements.text(dep, "artifactId")));
    if (known) {
      return;
    }
    var dep = PomElements.append(dependencies, "dependency");
    PomElements.setText(dep, "groupId", dependency.getGroupId());
    PomElements.setText(dep, "artifactId", dependency.getArtifactId());
    PomElements.setText(dep, "version", dependency.getVersion());
    // The type is written only when it differs from "jar"; a null type passes this check, but
    // setText then writes nothing.
    if (!"jar".equals(dependency.getType())) {
      PomElements.setText(dep, "type", dependency.getType());
    }
    // A null classifier or scope adds no element, since setText ignores null values.
    PomElements.setText(dep, "classifier", dependency.getClassifier());
    PomElements.setText(dep, "scope", dependency.getScope());
  }
}
