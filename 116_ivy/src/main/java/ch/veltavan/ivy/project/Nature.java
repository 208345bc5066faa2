/*
 * Lists the project natures the code knows, each enum constant holding the nature identifier
 * string it stands for, plus a helper that gathers those identifiers.
 */
package ch.veltavan.ivy.project;

import java.util.stream.Stream;

public enum Nature
{
  Ivy("ch.veltavan.ivy.project.IvyProjectNature"),
  ModuleCore("org.eclipse.wst.common.modulecore.ModuleCoreNature"),
  JavaEmf("org.eclipse.jem.workbench.JavaEMFNature"),
  Java("org.eclipse.jdt.core.javanature"),
  Maven("org.eclipse.m2e.core.maven2Nature"),
  BeanInfo("org.eclipse.jem.beaninfo.BeanInfoNature"),
  FacetedProject("org.eclipse.wst.common.project.facet.core.nature");

  private final String id;

  private Nature(String id)
  {
    this.id = id;
  }
  
  public String getId()
  {
    return id;
  }

  /**
   * Returns the identifiers in declaration order, Ivy first and FacetedProject last, as a new
   * array on each call.
   */
  public static String[] allIds()
  {
    return Stream.of(values()).map(Nature::getId).toArray(String[]::new);
  }
}
