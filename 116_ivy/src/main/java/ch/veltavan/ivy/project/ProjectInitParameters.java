/*
 * Holds the settings used to initialise a new project, built only through create and the nested
 * Builder. The builder edits one private instance in place, and toParams copies its fields into a
 * fresh instance, deriving the data class namespace at that point. Defaults come from the
 * constructor: groupId and id from the name, a default version, no location and the app name
 * "designer".
 */
package ch.veltavan.ivy.project;

import ch.veltavan.api.API;
import ch.veltavan.ivy.library.Version;

import java.net.URI;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class ProjectInitParameters
{
  private final String name;
  private String groupId;
  private String id;
  private Version version;
  private String defaultDataClassNamespace;
  private URI location;
  private String appName = "designer";

  /**
   * Requires a non-null name; groupId and id both start as the name with its first letter
   * lowercased, e.g. "Shop" gives "shop", and the namespace stays null so the builder can derive
   * it later.
   */
  private ProjectInitParameters(String name)
  {
    API.checkNotNull(name, "name");
    this.name = name;
    this.groupId = StringUtils.uncapitalize(name);
    this.id = StringUtils.uncapitalize(name);
    this.version = new Version(Version.DEFAULT);
    this.defaultDataClassNamespace = null;
    this.location = null;
  }

  public String getName()
  {
    return name;
  }

  public String getGroupId()
  {
    return groupId;
  }

  public String getId()
  {
    return id;
  }

  public Version getVersion()
  {
    return version;
  }

  public String getDefaultDataClassNamespace()
  {
    return defaultDataClassNamespace;
  }

  public URI getLocation()
  {
    return location;
  }

  public String getAppName()
  {
    return appName;
  }

  public static Builder create(String name)
  {
    return new Builder(name);
  }

  public static class Builder
  {
    /**
     * Builder setters change this instance, but toParams returns a separate copy, so setter calls
     * after toParams do not alter params already handed out.
     */
    private final ProjectInitParameters params;

    private Builder(String name)
    {
      params = new ProjectInitParameters(name);
    }

    public Builder groupId(String groupId)
    {
      this.params.groupId = groupId;
      return this;
    }

    public Builder id(String id)
    {
      this.params.id = id;
      return this;
    }

    /**
     * Only the version is null-checked; the other setters accept null.
     */
    public Builder version(Version version)
    {
      API.checkParameterNotNull(version, "version");
      this.params.version = version;
      return this;
    }

    public Builder defaultDataClassNamespace(String defaultDataClassNamespace)
    {
      this.params.defaultDataClassNamespace = defaultDataClassNamespace;
      return this;
    }

    public Builder location(URI location)
    {
      this.params.location = location;
      return this;
    }

    public Builder appName(String appName)
    {
      this.params.appName = appName;
      return this;
    }

    public ProjectInitParameters toParams()
    {
      var clone = new ProjectInitParameters(params.name);
      clone.groupId = params.groupId;
      clone.id = params.id;
      clone.version = params.version;
      clone.defaultDataClassNamespace = evaluateFinalNamespace();
      clone.location = params.location;
      clone.appName = params.appName;
      return clone;
    }

    /**
     * An explicit namespace wins; otherwise equal or blank groupId falls back to id, else groupId
     * and id are joined with a dot, and only the first letter is lowercased, e.g. groupId
     * "Org.example" and id "shop" give "org.example.shop", while "shop" and "shop" give "shop".
     */
    private String evaluateFinalNamespace()
    {
      if (this.params.defaultDataClassNamespace != null)
      {
        return this.params.defaultDataClassNamespace;
      }
      if (Objects.equals(params.groupId, params.id) || StringUtils.isBlank(params.groupId))
      {
        return StringUtils.uncapitalize(params.id);
      }
      return StringUtils.uncapitalize(params.groupId + "." + params.id);
    }
  }
}
