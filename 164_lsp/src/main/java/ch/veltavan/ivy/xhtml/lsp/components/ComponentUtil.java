/*
 * Namespace tests and folder lookups shared by the component classes. The ivy component namespace
 * must match exactly. Any namespace that begins with the composite prefix counts as a composite
 * namespace, and the rest of it names a folder under the project's webContent/resources.
 */
package ch.veltavan.ivy.xhtml.lsp.components;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

public class ComponentUtil
{
  public static final String IC_NAMESPACE = "http://veltavan.ch/jsf/component";
  public static final String CC_NAMESPACE = "http://xmlns.jcp.org/jsf/composite/";

  public static boolean isIvyComponentNamepace(String namespaceUri)
  {
    return IC_NAMESPACE.equals(namespaceUri);
  }

  public static boolean isJsfComponentNamepace(String namespaceUri)
  {
    if (namespaceUri != null && namespaceUri.startsWith(CC_NAMESPACE))
    {
      return true;
    }
    return false;
  }

  public static String jsfComponentDirOfNamespace(String namespaceUri)
  {
    // Expects a namespace that passed isJsfComponentNamepace; the prefix followed by "forms" gives
    // "forms".
    return namespaceUri.substring(CC_NAMESPACE.length());
  }

  public static FileResource jsfComponent(Project project, String componentDir, String componentName)
  {
    // For componentDir "forms" and name "field" this is webContent/resources/forms/field.xhtml.
    return jsfComponentDir(project, componentDir).file(componentName + ".xhtml");
  }

  public static FolderResource jsfComponentDir(Project project, String componentDir)
  {
    return resourcesDir(project).folder(componentDir);
  }

  private static FolderResource resourcesDir(Project project)
  {
    return project.fs().root().folder("webContent").folder("resources");
  }

}
