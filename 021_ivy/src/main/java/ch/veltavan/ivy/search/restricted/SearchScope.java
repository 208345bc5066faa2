/*
 * Describes where a search looks: which fields, and which projects, optionally widened to their
 * required or dependent projects. An empty project set means the whole workspace. Instances are
 * made only through the nested Builder. It fills one scope object and hands that same object out
 * from build, so builder calls made after build still change it.
 */
package ch.veltavan.ivy.search.restricted;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public final class SearchScope<T extends ISearchableField>
{

  /**
   * Linked sets keep insertion order, which decides which field SearchFactory treats as first and
   * the order used in toString.
   */
  private Set<T> searchInFields = new LinkedHashSet<T>();
  private Set<IProject> searchInProjects = new LinkedHashSet<IProject>();
  private boolean searchInRequiredProjects = false;
  private boolean searchInDependentProjects = false;

  private SearchScope() {
  }

  public boolean isSearchInWorkspace()
  {
    // No project was added, so the scope covers every search space rather than none.
    return this.searchInProjects.isEmpty();
  }

  public Set<IProject> getProjectsToSearchIn()
  {
    // The live set is returned, not a copy.
    return this.searchInProjects;
  }

  public Set<T> getFieldsToSearchIn()
  {
    return this.searchInFields;
  }

  public boolean containsField(T field)
  {
    return this.searchInFields.contains(field);
  }

  public boolean isSearchInRequiredProjects()
  {
    return searchInRequiredProjects;
  }

  public boolean isSearchInDependentProjects()
  {
    return searchInDependentProjects;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("Search in ");
    // For fields a and b, project P and required projects, this builds "Search in fields a, b and
    // in P and all required projects".
    if (this.getFieldsToSearchIn().size() == 1)
    {
      builder.append("field ");
    }
    else
    {
      builder.append("fields ");
    }
    boolean first = true;
    for (T field : this.getFieldsToSearchIn())
    {
      if (!first)
      {
        builder.append(", ");
      }
      first = false;
      builder.append(field.getName());
    }
    builder.append(" and in ");
    builder.append(getSearchInProjectsScopeString());
    return builder.toString();
  }

  public String getSearchInProjectsScopeString()
  {
    if (this.isSearchInWorkspace())
    {
      return "workspace";
    }
    StringBuilder builder = new StringBuilder(512);
    for (IProject project : this.getProjectsToSearchIn())
    {
      if (builder.length() > 0)
      {
        builder.append(", ");
      }
      builder.append(project.getName());
    }
    if (isSearchInRequiredProjects())
    {
      builder.append(" and all required projects");
    }
    if (isSearchInDependentProjects())
    {
      builder.append(" and all dependent projects");
    }
    return builder.toString();
  }

  public static <C extends ISearchableField> Builder<C> create(Set<C> searchableFields)
  {
    return new Builder<C>(searchableFields);
  }

  public static <C extends ISearchableField> Builder<C> create(C searchableField)
  {
    // Order does not matter here because the set holds a single field; the builder copies it into
    // the scope's ordered set.
    Set<C> searchableFields = new HashSet<C>();
    searchableFields.add(searchableField);
    
    return new Builder<C>(searchableFields);
  }

  public static class Builder<T extends ISearchableField>
  {
    private SearchScope<T> searchScope;
    
    /**
     * The given set is copied into the scope's own set, so later changes to it do not reach the
     * scope.
     */
    private Builder(Set<T> searchableField) {
      this.searchScope = new SearchScope<T>();
      this.searchScope.searchInFields.addAll(searchableField);
    }
    public Builder<T> searchInRequiredProjects()
    {
      this.searchScope.searchInRequiredProjects = true;
      return this;
    }

    public Builder<T> searchInDependentProjects()
    {
      this.searchScope.searchInDependentProjects = true;
      return this;
    }

    public Builder<T> searchInProject(IProject project)
    {
      this.searchScope.searchInProjects.add(project);
      return this;
    }

    public Builder<T> searchInField(T field)
    {
      this.searchScope.searchInFields.add(field);
      return this;
    }

    public Builder<T> searchInProjects(Collection<IProject> projects)
    {
      this.searchScope.searchInProjects.addAll(projects);
      return this;
    }

    public SearchScope<T> build()
    {
      // Widening to required or dependent projects needs at least one starting project; a
      // workspace-wide scope already covers them all.
      if ((searchScope.isSearchInDependentProjects() || searchScope.isSearchInRequiredProjects()) && searchScope.getProjectsToSearchIn().isEmpty())
      {
        throw new IllegalStateException("Can not search in required/dependent projects if no projects are specified to search in.");
      }
      return this.searchScope;
    }
  }

}
