/*
 * Reads and writes the settings of a web service call element. The configuration string in
 * BEAN_CONFIG is parsed by WebServiceElementConfigurationHolder into a config ID, which is looked
 * up among the project's web service configurations. That lookup supplies the configuration and
 * service names, the generated WSDL info for the input-variable helper, and validation. Stored
 * text is encoded on write (literal form, with '$' doubled) and decoded on read, while the timeout
 * and handler setters map empty input to fixed stored values.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.DataWrapperWS;
import ch.veltavan.ivy.datawrapper.IWSInfo;
import ch.veltavan.ivy.datawrapper.validation.WebserviceCallValidator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.webservice.call.WebServiceElementConfigurationHolder;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.WebserviceTool;
import ch.veltavan.ivy.webservice.utils.WebServiceConfigHelper;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.log.Logger;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WSInfo extends ActionInfo implements IWSInfo
{

  // The own aspects of this class. The other aspects are defined in
  // parent classes.
  private final static List<String> OWN_ASPECTS = Arrays.asList(new String[]
  { Aspects.BEAN_CONFIG, Aspects.EXCEPTION_HANDLER, Aspects.TIMEOUT,
    Aspects.TIMEOUT_EXCEPTION_HANDLER, Aspects.WEBAPP_TESTDATA,
    Aspects.WS_RETURNING_OBJECT_LIST });

  private static final Logger LOGGER = Logger.getPackageLogger(WSInfo.class);

  public WSInfo(DataWrapperWS dataWrapper)
  {
    super(dataWrapper);
  }

  @Override
  public String getConfig() {
    // Decoding reverses setConfig: '$' is undoubled first, then the text is unquoted if it is a
    // quoted literal.
    String config = getText(Aspects.BEAN_CONFIG, "");
    config = StringUtil.undoubleChar(config, '$');
    return unquoteIfPossible(config);
  }

  /**
   * Reads BEAN_CONFIG directly from the field of any element without building a wrapper; unlike
   * the instance getConfig, it doesn't undouble '$'. An empty field or an ObjectLostException
   * yields "".
   */
  public static String getConfig(ZObject zObj, ZFacade facade)
  {
    String def = "";
    try
    {
      String aspect = Aspects.BEAN_CONFIG;
      ZField textPortField = facade.findFieldWithAspect(aspect, zObj.getZClass());
      String strTmp = zObj.getField().getText(textPortField);
      if (strTmp.length() == 0)
        return def;
      strTmp = WSInfo.unquoteIfPossible(strTmp);
      return strTmp;
    }
    catch (ObjectLostException ex)
    {

      LOGGER.error("Illegal aspect {0} exception: {1}", ex, new Object[] {Aspects.BEAN_CONFIG, ex.getLocalizedMessage()});
    }
    return def;
  }

  @Override
  public String getExceptionHandler()
  {
    // Unquoted only when the stored text is a quoted literal; otherwise it is returned as stored.
    String result = getText(Aspects.EXCEPTION_HANDLER, "");
    return unquoteIfPossible(result);
  }

  @Override
  public void addInVariables(List<Variable> variables)
  {
    // The helper is rebuilt from the current configuration on every call.
    WebServiceConfigHelper wsConfigHelper = getWsElementConfigHelper();
    addInVariables(variables, wsConfigHelper);
  }

  private void addInVariables(List<Variable> variables, WebServiceConfigHelper wsConfigHelper)
  {
    // Parent variables are added first; a failure while adding the web service variables is only
    // logged, so the parent variables stay in the list.
    super.addInVariables(variables);
    try
    {
      addSpecialVariables(variables, wsConfigHelper);
    }
    catch (Exception ex)
    {
      //Don't blow up on this exception.
      LOGGER.error("Unexpected exception ", ex);
    }
  }

  private WebServiceConfigHelper getWsElementConfigHelper()
  {
    WebServiceConfig config = getWsConfigFromCurrentId();
    WebServiceConfigGeneration wsdlGeneratedInfo = null;
    // With no matching configuration, the helper receives null generated info.
    if (config != null)
    {
      wsdlGeneratedInfo = config.getWsdlGeneratedInfo();
    }
    WebServiceElementConfigurationHolder onlyPropertyHolder = new WebServiceElementConfigurationHolder(getConfig());

    WebServiceConfigHelper wsConfigHelper = new WebServiceConfigHelper(wsdlGeneratedInfo, onlyPropertyHolder);
    return wsConfigHelper;
  }

  private void addSpecialVariables(List<Variable> variables, WebServiceConfigHelper wsConfigHelper)
  {
    try
    {
      //Add the return type to the list of variables

      ClassLoader classLoader = getIvyProject().getProjectClassLoader();
      // Return names and types are resolved with the project class loader and must be parallel
      // arrays; at most one return object, named wsResponse, is expected.
      String[] axisReturnObjectNames = wsConfigHelper.getAxisReturnObjectNames(classLoader);
      @SuppressWarnings("deprecation")
      Class[] axisRetTypes = wsConfigHelper.getAxisReturnTypes(classLoader);
      API.checkParameterTrue(axisRetTypes.length == axisReturnObjectNames.length, "Size of axisRetTypes and axisReturnObjects should be the same!");
      //There should be at most one return object
      assert (axisRetTypes.length <= 1) : "There should be at most one return object from axis";
      if (axisRetTypes.length == 1)
      {
        assert (axisReturnObjectNames[0].equals(IvyScriptProcessVariables.WS_RESPONSE.getVariableName())) : "wsResponse has wrong name";
        // The Java return type is mapped to its IvyScript class so that the wsResponse variable is
        // typed for the caller context.
        IIvyClass<?> wsResponseType = getIvyProject().getIvyScriptClassRepository().getIvyClassForType(axisRetTypes[0]);
        variables.add(IvyScriptProcessVariables.WS_RESPONSE.getVariable(wsResponseType, IvyScriptProcessVariableHelp.HelpContext.CALLER));
      }
    }
    catch (ClassNotFoundException ex)
    {
      // A missing class means no wsResponse variable is added, and the method returns normally.
      LOGGER.warn("Class not found when initializing WS info (may happen when regenerating of WS classes is in progress)", ex);
    }
  }

  @Override
  public Variable[] getAllInputVariables(WebServiceConfigHelper wsConfigHelper)
  {
    // Builds the same list as addInVariables, but with a helper supplied by the caller.
    ArrayList<Variable> variables = new ArrayList<Variable>();
    addInVariables(variables, wsConfigHelper);
    return variables.toArray(new Variable[variables.size()]);
  }

  @Override
  public String getTimeout()
  {
    String result = getText(Aspects.TIMEOUT, "");
    // setTimeout stores blank input as "0", and "0" reads back as "", so a blank timeout returns
    // as "".
    return "0".equals(result) ? "" : result;
  }

  @Override
  public String getTimeoutExceptionHandler()
  {
    return getText(Aspects.TIMEOUT_EXCEPTION_HANDLER, "");
  }

  @Override
  public String getConfigurationName()
  {
    // getWsConfigFromCurrentId has already logged any lookup failure and turned it into null, so
    // this returns "" in that case.
    WebServiceConfig globalWsConfig = getWsConfigFromCurrentId();
    if (globalWsConfig != null)
    {
      return globalWsConfig.getName();
    }
    else
    {
      return "";
    }
  }

  @Override
  public String getWebServiceName()
  {
    WebServiceConfig globalWsConfig = getWsConfigFromCurrentId();
    if (globalWsConfig != null)
    {
      return globalWsConfig.getWsdlGeneratedInfo().getWsdlWebserviceName();
    }
    else
    {
      return "";
    }
  }

  private WebServiceConfig getWsConfigFromCurrentId()
  {
    try
    {
      // Any RuntimeException thrown while reading the ID or loading configurations, including the
      // wrapped load failure from getWsConfigById, is logged and results in null.
      WebServiceElementConfigurationHolder configHolder = new WebServiceElementConfigurationHolder(getConfig());
      return getWsConfigById(configHolder.getWebServiceConfigID());
    }
    catch (RuntimeException ex)
    {
      LOGGER.warn("Could not determine which web service impl. is used. ", ex);
      return null;
    }
  }

  private WebServiceConfig getWsConfigById(String webServiceConfigID)
  {
    IIvyProject ivyProject = getIvyProject();
    try
    {
      IProjectWebserviceProvider wsProvider = ivyProject.getProjectWebServiceConfigurationManager();
      final WebServiceConfig globalWsConfig = WebserviceTool.findWebServiceConfigByProviderAndId(wsProvider, webServiceConfigID);
      return globalWsConfig;
    }
    catch (ResourceDataModelException ex)
    {
      // Checked load failures become unchecked; getWsConfigFromCurrentId catches them, while
      // validate lets them propagate.
      throw new RuntimeException("Could not load global Web Service configurations!", ex);
    }
  }

  @Override
  public void setConfig(String config)
  {
    // For example, the text a$b is stored as a literal with the dollar doubled, as a$$b, and
    // getConfig undoes both steps.
    String strConfig = StringUtil.string2Literal(config);

    strConfig = StringUtil.doubleChar(strConfig, '$');

    setText(Aspects.BEAN_CONFIG, strConfig);
  }

  @Override
  public void setExceptionHandler(String exceptionHandler)
  {
    // Null and empty handlers are both stored as "".
    if (exceptionHandler == null || exceptionHandler.length() == 0)
    {
      exceptionHandler = "";
    }
    setText(Aspects.EXCEPTION_HANDLER, exceptionHandler);
  }

  @Override
  public void setTimeout(String timeout)
  {
    // Blank or whitespace-only input is stored as "0"; any other input is stored untrimmed.
    setText(Aspects.TIMEOUT, timeout.trim().length() == 0 ? "0" : timeout);
  }

  @Override
  public void setTimeoutExceptionHandler(String exceptionHandler)
  {
    if (exceptionHandler == null || exceptionHandler.length() == 0)
    {
      exceptionHandler = "";
    }
    setText(Aspects.TIMEOUT_EXCEPTION_HANDLER, exceptionHandler);
  }

  @Override
  public void updateActionTable()
  {
  }

  private static String unquoteIfPossible(String string)
  {
    // Only text that begins and ends with a double quote is decoded; anything else is returned
    // unchanged.
    if (string.startsWith("\"") && string.endsWith("\""))
    {
      string = StringUtil.literal2String(string);
    }
    return string;
  }

  @Override
  public IIvyClass<?> getOwnType()
  {
    return getType();
  }

  /**
   * Returns the test data. Each object in the array is an instance of <code>AssignmentDescription</code>.
   * @see #setTestData(AssignmentDescription[])
   * @return test data
   */
  @Override
  public AssignmentDescription[] getTestData()
  {
    return getActionTable(Aspects.WEBAPP_TESTDATA);
  }

  /**
   * Sets the test data. This operation removes all old test data and writes the
   * given test data into the data model. Each object in the array must be an instance of <code>AssignmentDescription</code>.
   * @see #getTestData()
   * @param testData new test data
   */
  @Override
  public void setTestData(AssignmentDescription[] testData)
  {
    // A null array is treated as empty, which clears all stored test data.
    if (testData == null)
    {
      testData = new AssignmentDescription[0];
    }
    setActionTable(testData, Aspects.WEBAPP_TESTDATA);
  }

  @Override
  public String getReturningObjectList()
  {
    String config = getText(Aspects.WS_RETURNING_OBJECT_LIST, "");
    return config;

  }

  @Override
  public void setReturningObjectList(String returningObjectList)
  {
    setText(Aspects.WS_RETURNING_OBJECT_LIST, returningObjectList);
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    WebServiceElementConfigurationHolder configHolder = new WebServiceElementConfigurationHolder(getConfig());
	WebServiceConfig globalWsConfig = getWsConfigById(configHolder.getWebServiceConfigID());
	// A missing configuration passes null generated info to the validator.
	WebServiceConfigGeneration genInfo = globalWsConfig == null ? null : globalWsConfig.getWsdlGeneratedInfo();
	WebserviceCallValidator callValidator = new WebserviceCallValidator(configHolder, genInfo, this.getIvyProject());
    boolean callIsValid = callValidator.validate(result);
    // The inherited checks run only when the web service call itself is valid, so an invalid call
    // reports only the call errors.
    if (callIsValid)
    {
      super.validate(event, result);
    }
  }

  @Override
  public boolean representsAspect(String aspect) {
		// An aspect belongs to this element if it is listed in OWN_ASPECTS or is claimed by the
		// parent.
		if (!OWN_ASPECTS.contains(aspect) && !super.representsAspect(aspect)) {
			return false;
		}
		return true;
	}
}
