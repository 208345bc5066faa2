/*
 * Reads and writes the settings of an event start element, each kept as text in one aspect of the
 * wrapped ZObject. The out link gets an ".ivp" suffix and is copied to the single outgoing arc,
 * along with an expression set to the "out" variable. The task data aspect holds serialized
 * Properties. The external program class name and configuration are stored as string literals and
 * decoded on read. Validation loads the start event bean interface through the project's class
 * loader and checks the configured class name against it.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.awtExt.StyledTextUtil;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IStartEventInfo;
import ch.veltavan.ivy.datawrapper.validation.BeanConfigurationValidator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;
import ch.veltavan.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Data wrapper for the event start node.
 */
@SuppressWarnings("deprecation")
public class StartEventInfo extends NodeInfo<DataWrapperNode<?>> implements IStartEventInfo {
  /**
   * A list of all aspects that this data wrapper is responsible for.
   */
  private static final List<String> OWN_ASPECTS = Arrays.asList(Aspects.OUT_LINK, Aspects.WF_USER,
          Aspects.TASK_DATA, Aspects.ROLE_EXCEPTION, Aspects.RESPONSIBILITY, Aspects.OUTER_BEAN,
          Aspects.BEAN_CONFIG);
  /**
   * Name of the IvyScript "out" variable, written as the expression of the outgoing arc.
   */
  private static final String OUT = IvyScriptProcessVariables.OUT.getVariableName();
  private static final Logger LOGGER = Logger.getClassLogger(StartEventInfo.class);

  /**
   * Create a start info instance.
   * @param dw the wrapped start event/step
   */
  public StartEventInfo(DataWrapperNode<?> dw) {
    super(dw);
  }

  @Override
  public String getOutLink() {
    // Stored links may be quoted literals and are decoded. When no link is stored, a fresh name is
    // generated from the prefix "eventLink" rather than returning null.
    String link = DatawrapperHelper.getText(getZObject(), Aspects.OUT_LINK, null);
    if (link != null && link.startsWith("\"")) {
      link = StringUtil.literal2String(link);
    }
    if (link == null) {
      link = DatawrapperHelper.getNextAvailableLinkName(getZObject(), "eventLink");
    }
    return link;
  }

  @Override
  public void setOutLink(String outLink, boolean setOutArcNames) {
    // The check ignores case, so "Start.IVP" is kept as is while "start" becomes "start.ivp". A
    // null link is passed on unchanged.
    if (outLink != null && !outLink.toLowerCase().endsWith(".ivp")) {
      outLink = new StringBuilder().append(outLink).append(".ivp").toString();
    }
    setText(Aspects.OUT_LINK, outLink);

    List<ZObject> arcs = getZFacade().getQueryAssistant().connectedSiblings(getZObject(),
            Aspects.MAIN_OUT);
    assert arcs.size() <= 1 : "must have only one arc";

    for (ZObject arc : arcs) {
      if (outLink != null && setOutArcNames) {
        String existingName = DataWrapperUtils.getName(arc);
        // An arc is renamed only when it has no name, or when its name is an older ".ivp" link
        // that differs from the new one; other names are kept.
        if (existingName == null || (existingName.endsWith(".ivp") && !existingName.equals(outLink))) {
          DataWrapperUtils.setStyledName(arc, StyledTextUtil.convertText2Doc(outLink), getZFacade());
        }
      }
      // Runs for every outgoing arc, even when the link is null or arc naming is turned off.
      DatawrapperHelper.setText(arc, Aspects.EXPR, OUT, getZFacade());
    }
  }

  /**
   * Checks if only workflow users are allowed to execute the start event.
   * @return returns <code>true</code> if only workflow users are allowed, <code>false</code> otherwise
   */
  @Override
  public boolean isOnlyWfUser() {
    // Only the exact text "1" counts as true; a missing aspect defaults to "" and gives false.
    return getText(Aspects.WF_USER, "").equals("1");
  }

  @Override
  public void setOnlyWfUser(boolean onlyWfUser) {
    if (onlyWfUser) {
      this.setText(Aspects.WF_USER, String.valueOf(1));
    }
    else {
      this.setText(Aspects.WF_USER, "");
    }
  }

  @Override
  public Properties getTaskProperties() {
    // An empty or missing aspect loads into empty Properties. An IOException is swallowed, and
    // whatever was loaded up to that point is returned.
    InputStream stream = IOUtils.toInputStream(getText(Aspects.TASK_DATA, ""), Charset.defaultCharset());
    Properties props = new Properties();
    try {
      props.load(stream);
      stream.close();
    }
    catch (IOException e) {
      // ignore
    }

    return props;
  }

  @Override
  public void setTaskProperties(Properties properties) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      // If storing fails, the aspect keeps its old text because setText is skipped.
      properties.store(stream, "");
      setText(Aspects.TASK_DATA, stream.toString());
      stream.close();
    }
    catch (IOException e) {
      // ignore
    }
  }

  @Override
  public String getRoleException() {
    return this.getText(Aspects.ROLE_EXCEPTION, "");
  }

  @Override
  public void setRoleException(String re) {
    // A null value leaves the stored role exception unchanged instead of clearing it.
    if (re != null) {
      this.setText(Aspects.ROLE_EXCEPTION, re);
    }
  }

  @Override
  public void setRoleName(String roleName) {
    setText(Aspects.RESPONSIBILITY, roleName);
  }

  @Override
  public String getRoleName() {
    // Defaults to null, so callers can tell an unset responsibility from an empty one.
    return getText(Aspects.RESPONSIBILITY, null);
  }

  @Override
  public void setExternalProgramClassName(String className) {
    // Stored in literal form and decoded by the getter. The getter's default of an empty literal
    // makes an unset class name read back as "".
    className = StringUtil.string2Literal(className);
    setText(Aspects.OUTER_BEAN, className);
  }

  @Override
  public String getExternalProgramClassName() {
    String className = getText(Aspects.OUTER_BEAN, "\"\"");
    className = StringUtil.literal2String(className);
    return className;
  }

  @Override
  public void setConfiguration(String configString) {
    configString = StringUtil.string2Literal(configString);
    setText(Aspects.BEAN_CONFIG, configString);
  }

  @Override
  public String getConfiguration() {
    String config = getText(Aspects.BEAN_CONFIG, "\"\"");
    config = StringUtil.literal2String(config);
    return config;
  }

  @Override
  public Variable[] getDataInputVariables() {
    return new Variable[0]; // no input params for start event
  }

  @Override
  public Variable[] getIvyVariable() {
    return new Variable[0];
  }

  @Override
  public Variable[] getVariables() {
    return new Variable[0];
  }

  @Override
  public IIvyClass<?> getType() {
    return super.getType();
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    // Only the configured external program class is checked here, using a freshly built class
    // validator.
    getClassValidator().validate(result, getExternalProgramClassName());
  }

  @Override
  public BeanConfigurationValidator getClassValidator() {
    IIvyProject ivyProject = getIvyProject();
    try {
      // The interface is loaded by name through the project class loader, so classes are checked
      // against the project's own view of that type. If it cannot be found, the error is logged
      // and a validator without the interface is returned.
      Class<?> perfectInterface = ivyProject.getProjectClassLoader()
              .loadClass("ch.veltavan.ivy.process.eventstart.IProcessStartEventBean");
      return new BeanConfigurationValidator(ivyProject, perfectInterface);
    }
    catch (ClassNotFoundException ex) {
      LOGGER.error("Failed to initialize class validator.", ex);
      return new BeanConfigurationValidator(ivyProject);
    }
  }

  @Override
  public boolean representsAspect(String aspect) {
    return OWN_ASPECTS.contains(aspect);
  }

}
