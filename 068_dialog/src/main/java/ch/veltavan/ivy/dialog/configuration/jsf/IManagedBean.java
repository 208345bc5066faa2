package ch.veltavan.ivy.dialog.configuration.jsf;

/**
 * One JSF managed bean declared by a project; JsfProjectConfiguration merges these across required
 * projects.
 */
public interface IManagedBean
{
  /**
   * The name of this managed bean.
   */
  public String getName();

  /**
   * The class name of this managed bean.
   */
  public String getClassName();

  /**
   * The scope of this managed bean.
   */
  public String getScope();

  /**
   * Indicates if this managed beans is eagerly instantiated.
   */
  public boolean isEager();
}
