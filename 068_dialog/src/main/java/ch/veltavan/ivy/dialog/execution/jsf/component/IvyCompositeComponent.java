package ch.veltavan.ivy.dialog.execution.jsf.component;

import ch.veltavan.ivy.scripting.objects.Tuple;

import javax.faces.application.Resource;
import javax.faces.component.UINamingContainer;

import org.apache.commons.lang3.StringUtils;

/**
 * Root of a composite component whose view is the view of a user dialog (an "Ivy Component"). The
 * composite's resource is named after the dialog, e.g. "ns.Foo.xhtml" for dialog "ns.Foo"; the
 * attributes of the composite tag give the start method and the values of its parameters.
 */
public class IvyCompositeComponent extends UINamingContainer
{
  private static final String XHTML = ".xhtml";
  private static final String START_METHOD_ATTRIBUTE = "startMethod";
  private static final String DEFAULT_START_METHOD = "start";

  /**
   * @return the client id of this composite, which identifies its embedded dialog runtime within
   *         the root dialog runtime
   */
  public String getCompositeComponentId()
  {
    return getClientId();
  }

  /**
   * @return the id of the user dialog whose view this composite renders
   */
  public String getDialogId()
  {
    Resource resource = (Resource) getAttributes().get(Resource.COMPONENT_RESOURCE_KEY);
    if (resource == null)
    {
      return null;
    }
    return StringUtils.removeEnd(resource.getResourceName(), XHTML);
  }

  /**
   * @return the name of the start method given by the attribute "startMethod", or "start" if the
   *         attribute is not set
   */
  public String getStartMethodName()
  {
    Object startMethod = getAttributes().get(START_METHOD_ATTRIBUTE);
    if (startMethod == null || StringUtils.isBlank(startMethod.toString()))
    {
      return DEFAULT_START_METHOD;
    }
    return startMethod.toString();
  }

  /**
   * Sets each parameter of the start method for which the composite tag has an attribute of the
   * same name to the (evaluated) value of that attribute; the other parameters are left unchanged.
   */
  public void populateStartParameter(Tuple startParameters)
  {
    for (String name : startParameters.getMemberNames())
    {
      if (getValueExpression(name) == null && !getAttributes().containsKey(name))
      {
        continue;
      }
      try
      {
        startParameters.set(name, getAttributes().get(name));
      }
      catch (NoSuchFieldException ex)
      {
        throw new IllegalStateException("Start parameter '" + name + "' not found", ex);
      }
    }
  }
}
