/*
 * Static helpers that recognise component namespaces and map a composite-component namespace to
 * its folder and .xhtml file under webContent/resources of a project.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

public class ComponentUtil {
  
  public static final String IC_NAMESPACE = "http://veltavan.ch/jsf/component";
  public static final String CC_NAMESPACE = "jakarta.faces.composite/";

  public static boolean isIvyComponentNamepace(String namespaceUri) {
    return IC_NAMESPACE.equals(namespaceUri);
  }

  public static boolean isJsfComponentNamepace(String namespaceUri) {
    // Any URI with this prefix counts, so "jakarta.faces.composite/forms" is accepted; null is
    // rejected.
    if (namespaceUri != null && namespaceUri.startsWith(CC_NAMESPACE)) {
      return true;
    }
    return false;
  }

  public static String jsfComponentDirOfNamespace(String namespaceUri) {
    // Expects a URI that isJsfComponentNamepace accepts: "jakarta.faces.composite/forms" gives
    // "forms", while a string shorter than the prefix throws StringIndexOutOfBoundsException.
    return namespaceUri.substring(CC_NAMESPACE.length());
  }

  public static FileResource jsfComponent(ProjectModel project, String componentDir, String componentName) {
    return jsfComponentDir(project, componentDir)
            .file(componentName+".xhtml");
  }

  public static FolderResource jsfComponentDir(ProjectModel project, String componentDir) {
    return resourcesDir(project).folder(componentDir);
  }

  private static FolderResource resourcesDir(ProjectModel project) {
    return project.fs().root()
            .folder("webContent")
            .folder("resources");
  }
}
