package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.awtExt.StyledTextUtil;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperStartRequest;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IStartRequestInfo;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class StartRequestInfo extends NodeInfo<DataWrapperStartRequest> implements IStartRequestInfo
{
  /**
   * A list of all aspects that this data wrapper is responsible for.
   */
  private static final List<String> OWN_ASPECTS = Arrays.asList(
    Aspects.START_LINK_NAME, Aspects.START_LINK_DESCRIPTION, Aspects.PERSIST,
    Aspects.RESPONSIBILITY, Aspects.ROLE_EXCEPTION, Aspects.SHOW_IN_START_LIST, Aspects.WF_USER, Aspects.OUT_LINK);

  /**
   * Visible to the whole package, unlike the other constants.
   */
  static final String IVP_NAME = "ivp";
  private static final String OUT = IvyScriptProcessVariables.OUT.getVariableName();

  public StartRequestInfo(DataWrapperStartRequest dw)
  {
    super(dw);
  }

  public String getOutLink()
  {
    // A quoted literal is unquoted. When nothing is stored, a free name based on "link" is
    // generated but not saved.
    String link = DatawrapperHelper.getText(getZObject(), Aspects.OUT_LINK, null);
    if (link != null && link.startsWith("\""))
    {
      link = StringUtil.literal2String(link);
    }
    if (link == null)
    {
      link = DatawrapperHelper.getNextAvailableLinkName(getZObject(), "link");
    }
    return link;
  }

  public void setOutLink(String outLink, boolean setOutArcNames)
  {
    // The suffix check ignores case, and a null link is stored unchanged.
    if (outLink != null && !outLink.toLowerCase().endsWith(".ivp"))
    {
      outLink = outLink+".ivp";
    }
    setText(Aspects.OUT_LINK, outLink);

    List<ZObject> arcs = getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.MAIN_OUT);
    assert arcs.size() <= 1 : "must have only one arc";

    for (ZObject arc : arcs)
    {
      if (outLink != null && setOutArcNames)
      {
        String existingName = DataWrapperUtils.getName(arc);
        // Hand-written arc names are kept. Only unset names or earlier ".ivp" names are replaced.
        if (existingName == null || (existingName.endsWith(".ivp") && !existingName.equals(outLink)))
        {
          DataWrapperUtils.setStyledName(arc, StyledTextUtil.convertText2Doc(outLink), getZFacade());
        }
      }
      // The arc expression is always set to the out variable, whatever the link or flag.
      DatawrapperHelper.setText(arc, Aspects.EXPR, OUT, getZFacade());
    }
  }

  /**
   * Checks if only workflow users are allowed to execute the start event.
   * @return returns <code>true</code> if only workflow users are allowed, <code>false</code> otherwise
   */
  public boolean isOnlyWfUser()
  {
    return getText(Aspects.WF_USER, "").equals("1");
  }

  public void setOnlyWfUser(boolean onlyWfUser)
  {
    if (onlyWfUser)
    {
      this.setText(Aspects.WF_USER, String.valueOf(1));
    }
    else
    {
      this.setText(Aspects.WF_USER, "");
    }
  }

  /**
   * Determines whether the start request should appear in the startable-list
   * of the current logged in user.
   *
   * @return <code>true</code> when it is shown in the start list.
   */
  public boolean getShowInStartList()
  {
    // The default "1" shows a request that was never configured. The setter writes "0" rather than
    // clearing.
    return getText(Aspects.SHOW_IN_START_LIST, "1").equals("1");
  }

  /**
   * Set the appearance of the start request in the startable-list
   * of the current logged in user.
   *
   * @param au set to <code>true</code>, to show a startable.
   */
  public void setShowInStartList(boolean au)
  {
    this.setText(Aspects.SHOW_IN_START_LIST, au ? "1" : "0");
  }

  public String getRoleException()
  {
    return this.getText(Aspects.ROLE_EXCEPTION, "");
  }

  public void setRoleException(String re)
  {
    // A null value keeps the previously stored role exception.
    if (re != null)
    {
      this.setText(Aspects.ROLE_EXCEPTION, re);
    }
  }

  public void setRoleName(String roleName)
  {
    setText(Aspects.RESPONSIBILITY, roleName);
  }

  public String getRoleName()
  {
    return getText(Aspects.RESPONSIBILITY, null);
  }

  public String getResponsibleRole()
  {
    // This reads the same aspect as getRoleName and differs only in its default, "Everybody"
    // instead of null.
    return getText(Aspects.RESPONSIBILITY, "Everybody");
  }

  public void setResponsibleRole(String role)
  {
    setText(Aspects.RESPONSIBILITY, role);
  }

  public boolean getPersist()
  {
    // Only "true", in any letter case, gives true. A missing value or other text gives false.
    return Boolean.valueOf(getText(Aspects.PERSIST, "false"));
  }

  public void setPersist(boolean persistent)
  {
    setText(Aspects.PERSIST, Boolean.valueOf(persistent).toString());
  }

  /**
   * Returns the description of the start request.
   * @return description
   */
  public String getStartDescription()
  {
    return getText(Aspects.START_LINK_DESCRIPTION, "");
  }

  /**
   * Returns the name of the start request.
   * @return name
   */
  public String getStartName()
  {
    return getText(Aspects.START_LINK_NAME, "");
  }

  /**
   * Sets the value of the description aspect.
   * @param description new description
   */
  public void setStartDescription(String description)
  {
    setText(Aspects.START_LINK_DESCRIPTION, description);
  }

  /**
   * Sets the value of the name aspect.
   * @param name new name
   */
  public void setStartName(String name)
  {
    setText(Aspects.START_LINK_NAME, name);
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    return OWN_ASPECTS.contains(aspect);
  }

  @Override
  public Variable[] getVariables()
  {
    return new Variable[0];
  }
}
