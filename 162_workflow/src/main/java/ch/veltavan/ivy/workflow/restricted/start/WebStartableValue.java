/*
 * Record holding every property of a web startable. The canonical constructor rejects null for all
 * eleven components, so no accessor ever returns null. The factory method of cleans the text
 * fields before delegating to that constructor, while the objects and lists are passed through as
 * given.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;
import ch.veltavan.ivy.workflow.start.StartParameter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public record WebStartableValue(
    String id,
    String name,
    String displayName,
    String description,
    Category category,
    WebLink link,
    List<IRole> roles,
    String type,
    IStartCustomFields customFields,
    IProcessModelVersion pmv,
    List<StartParameter> parameters)
{
  public WebStartableValue(
          String id,
          String name,
          String displayName,
          String description,
          Category category,
          WebLink link,
          List<IRole> roles,
          String type,
          IStartCustomFields customFields,
          IProcessModelVersion pmv,
          List<StartParameter> parameters)
  {
    // Every component is checked before any field is assigned; the first null one is reported
    // under its parameter name.
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(displayName, "displayName");
    API.checkParameterNotNull(description, "description");
    API.checkParameterNotNull(category, "category");
    API.checkParameterNotNull(link, "link");
    API.checkParameterNotNull(roles, "roles");
    API.checkParameterNotNull(type, "type");
    API.checkParameterNotNull(customFields, "customFields");
    API.checkParameterNotNull(pmv, "pmv");
    API.checkParameterNotNull(parameters, "parameters");
     
    // The fields are assigned in a different order from the components; this has no effect,
    // because each is set exactly once.
    this.category = category;
    this.customFields = customFields;
    this.description = description;
    this.displayName = displayName;
    this.id = id;
    this.link = link;
    this.name = name;
    this.parameters = parameters;
    this.pmv = pmv;
    this.roles = roles;
    this.type = type;
  }
  
  /**
   * Passes name, displayName, description and type through trimToEmpty, so null becomes "" and "
   * Offer " becomes "Offer". The id is not trimmed and must still be non-null, as must the other
   * components. The roles and parameter lists are stored without copying.
   */
  public static WebStartableValue of(String id,
          String name,
          String displayName,
          String description,
          Category category,
          WebLink link,
          List<IRole> roles,
          String type,
          IStartCustomFields customFields,
          IProcessModelVersion pmv,
          List<StartParameter> startParameters)
  {
    return new WebStartableValue(id,
            StringUtils.trimToEmpty(name),
            StringUtils.trimToEmpty(displayName),
            StringUtils.trimToEmpty(description),
            category,
            link,
            roles,
            StringUtils.trimToEmpty(type),
            customFields,
            pmv,
            startParameters);
  }
}
