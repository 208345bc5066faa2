/*
 * Attribute bundle for a web startable in which no component may be null; the factory method of
 * normalizes the four text fields before construction.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;
import ch.veltavan.ivy.workflow.start.StartParameter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public record WebStartableValue(String id, String name, String displayName, String description, Category category,
        WebLink link, List<IRole> roles, String type,
        IStartCustomFields customFields, Project project,
        List<StartParameter> parameters)
{
  
  /**
   * All eleven components are checked, so a direct constructor call with, say, a null name throws,
   * unlike a call through of.
   */
  public WebStartableValue {
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(displayName, "displayName");
    API.checkParameterNotNull(description, "description");
    API.checkParameterNotNull(category, "category");
    API.checkParameterNotNull(link, "link");
    API.checkParameterNotNull(roles, "roles");
    API.checkParameterNotNull(type, "type");
    API.checkParameterNotNull(customFields, "customFields");
    API.checkParameterNotNull(project, "project");
    API.checkParameterNotNull(parameters, "parameters");
  }
  
  public static WebStartableValue of(String id, String name, String displayName, String description, 
          Category category, WebLink link, List<IRole> roles, String type, 
          IStartCustomFields customFields, Project project, List<StartParameter> startParameters)
  {
    // trimToEmpty turns null into an empty string and strips surrounding whitespace, so "  Order
    // " becomes "Order"; the other arguments are passed through unchanged and must still be
    // non-null.
    return new WebStartableValue(id, StringUtils.trimToEmpty(name), StringUtils.trimToEmpty(displayName), 
            StringUtils.trimToEmpty(description), category, link, roles, StringUtils.trimToEmpty(type), 
            customFields, project, startParameters);
  }

}
