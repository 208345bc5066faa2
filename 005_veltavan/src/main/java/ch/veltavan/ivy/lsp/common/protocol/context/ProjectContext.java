/*
 * Immutable pair of app and project names, exposed to Jackson as JSON properties, with value
 * equality so two contexts naming the same app and project compare equal and hash alike.
 */
package ch.veltavan.ivy.lsp.common.protocol.context;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class ProjectContext implements ProjectContextProvider
{
  @JsonProperty
  private final String app;

  @JsonProperty
  private final String project;

  public ProjectContext(String app, String project)
  {
    this.app = app;
    this.project = project;
  }

  @Override
  public String app()
  {
    return app;
  }

  @Override
  public String project()
  {
    return project;
  }

  @Override
  public String toString()
  {
    return "ProjectContext["+app+", "+project+"]";
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(app, project);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Requires the exact same class, so a subclass instance never equals a ProjectContext even
    // with the same names.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    ProjectContext other = (ProjectContext) obj;
    return Objects.equals(app, other.app) && Objects.equals(project, other.project);
  }
  
}
