/*
 * Holds the wizard's inputs together with the folder and file handles derived from them. Each
 * field to be checked carries a priority, a display alias and constraint annotations, which
 * NewIvyRuleValidation reads by reflection. The namespace folder and rule file are recomputed in
 * setNamespace and setName, and only while a project is set. setName also needs the namespace
 * folder and the type to be set already.
 */
package ch.veltavan.ivy.designer.rule.ui.wizard;

import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.Alias;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.NotEmpty;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.NotExistCaseSensitive;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.NotNull;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.Unique;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.WithFileNameFormat;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.WithPackageFormat;
import ch.veltavan.ivy.designer.rule.ui.wizard.validator.annotation.WithPriority;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.kie.api.io.ResourceType;

public class NewIvyRuleInformation {

  /**
   * Priorities fix the check order, and validation stops at the first field with a message, so a
   * missing project hides every later error.
   */
  @WithPriority(1) @NotNull
  @Alias("The target project")
  private IIvyProject project;

  @WithPriority(2) @WithPackageFormat
  @Alias("Namespace")
  private String namespace;

  /**
   * Uses the Namespace alias, so a folder clash is reported under the field the user edits.
   */
  @WithPriority(3) @NotExistCaseSensitive(IResource.FOLDER)
  @Alias("Namespace")
  private IFolder namespaceFolder;

  @WithPriority(4) @NotEmpty @WithFileNameFormat
  @Alias("Name")
  private String name;

  /**
   * Uses the Name alias, so a file clash is reported under the name field.
   */
  @WithPriority(5) @Unique @NotExistCaseSensitive(IResource.FILE)
  @Alias("Name")
  private IFile rulePath;

  /**
   * Has no annotations, so validation never checks it.
   */
  private ResourceType type;

  /**
   * Builds the path from the namespace folder, the name and the type's default extension. For
   * example, folder rules/com/acme and name Check give rules/com/acme/Check with that extension
   * added.
   */
  private IPath buildRulePath() {
    return namespaceFolder.getProjectRelativePath()
        .append(name)
        .addFileExtension(type.getDefaultExtension());
  }

  /**
   * Dots become path segments under rules. For example, com.acme gives rules/com/acme.
   */
  private IPath buildNamspacePath() {
    IPath namespacePath = new Path( "rules" );
    return namespacePath.append(namespace.replace('.', '/'));
  }

  public IIvyProject getProject() {
    return project;
  }

  public void setProject(IIvyProject project) {
    this.project = project;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    // Without a project, the value is dropped and the previous namespace and folder stay in place.
    if(project != null){
      this.namespace = namespace;
      this.namespaceFolder = project.getProject().getFolder(buildNamspacePath());
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    if (project != null) {
      // The rule path is built from the namespace folder current at this moment, so a namespace
      // change updates it only when setName runs again. The page calls both on every verify.
      this.name = name;
      this.rulePath = project.getProject().getFile(buildRulePath());
    }
  }

  public ResourceType getType() {
    return type;
  }

  public void setType(ResourceType type) {
    this.type = type;
  }

  public IFolder getNamespacePath() {
    return namespaceFolder;
  }

  public IFile getRulePath() {
    return rulePath;
  }

}
