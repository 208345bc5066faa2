/*
 * Type search over a project model that reports matches as JavaType records of simple name and
 * package name.
 */
package ch.veltavan.ivy.java.restricted.search;

import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;
import java.util.Optional;

public class JdtTypeSearch
{
  public record JavaType(String name, String pkgName)
  {
    public String fqName()
    {
      // Joins the two parts with a dot, so pkgName "a.b" and name "C" give "a.b.C".
      return pkgName + "." + name;
    }
  }

  public List<JavaType> search(String filter)
  {
    return List.of();
  }

  public JdtTypeSearch onlyProjectSources()
  {
    return this;
  }

  public static Optional<JdtTypeSearch> of(ProjectModel project)
  {
    return Optional.empty();
  }
}
