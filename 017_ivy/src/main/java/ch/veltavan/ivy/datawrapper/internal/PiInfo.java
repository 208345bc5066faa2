/*
 * Reads and writes the settings of a program interface element as text aspects on the wrapped
 * node, through the getText and setText methods inherited from ActionBaseInfo. Each getter
 * supplies its own default for an unset aspect, and several pairs translate values between their
 * stored and returned forms: the workflow-user flag is stored as "1" or "", task data as
 * Properties text, the class name and configuration as string literals, and an empty timeout as
 * "0". Validation checks the stored class name with a validator that getClassValidator builds anew
 * on each call.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IPiInfo;
import ch.veltavan.ivy.datawrapper.validation.BeanConfigurationValidator;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.types.IIvyClass;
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
 * Processing specific information of a Program Interface.
 */
public class PiInfo extends ActionBaseInfo implements IPiInfo {
  private static final Logger LOGGER = Logger.getClassLogger(PiInfo.class);

  /**
   * The aspect keys written by this class's setters; representsAspect answers from this list
   * alone, so an aspect written by a setter but missing here is reported as not represented.
   */
  private static final List<String> ASPECTS =
          Arrays.asList(new String[] {
              Aspects.WF_USER,
              Aspects.TASK_DATA,
              Aspects.ROLE_EXCEPTION,
              Aspects.RESPONSIBILITY,
              Aspects.OUTER_BEAN,
              Aspects.BEAN_CONFIG,
              Aspects.TIMEOUT,
              Aspects.TIMEOUT_EXCEPTION_HANDLER,
              Aspects.EXCEPTION_HANDLER
          });

  /**
   * Creates a new PiInfo instance for the given node.
   *
   * @param dw contains the info about the given node
   */
  public PiInfo(DataWrapperNode<?> dw) {
    super(dw);
  }

  /**
   * Checks whether this Program Interface Element allows only a workflow user.
   *
   * @return boolean
   */
  @Override
  public boolean isOnlyWfUser() {
    // Only the exact text "1" counts as true; an unset aspect defaults to "" and reads as false,
    // as does any other stored text such as "true".
    return getText(Aspects.WF_USER, "").equals("1");
  }

  /**
   * Sets the workflow restriction.
   *
   * @param onlyWfUser true for allowing only a workflow user
   */
  @Override
  public void setOnlyWfUser(boolean onlyWfUser) {
    // True is stored as "1" and false as an empty string, the two forms isOnlyWfUser
    // distinguishes.
    if (onlyWfUser) {
      setText(Aspects.WF_USER, String.valueOf(1));
    } else {
      setText(Aspects.WF_USER, "");
    }
  }

  /**
   * Returns the task data stored on this element as properties.
   *
   * @return java.util.Properties
   */
  @Override
  public Properties getTaskProperties() {
    // The stored text is read back in the platform default charset, the same charset
    // setTaskProperties uses to turn the written bytes into text; an unset aspect yields an empty
    // Properties object.
    InputStream stream = IOUtils.toInputStream(getText(Aspects.TASK_DATA, ""), Charset.defaultCharset());
    Properties props = new Properties();
    try {
      props.load(stream);
      stream.close();
    } catch (IOException e) {
    }
    return props;
  }

  @Override
  public void setTaskProperties(Properties properties) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      properties.store(stream, "");
      setText(Aspects.TASK_DATA, stream.toString());
      stream.close();
    } catch (IOException ioex) {
      assert false : "Unexpected IOException: " + ioex;
    }
  }

  /**
   * Returns the name of the exception which is used when the user has insufficient rights.
   *
   * @return java.lang.String
   */
  @Override
  public String getRoleException() {
    return getText(Aspects.ROLE_EXCEPTION, "");
  }

  /**
   * Set the role exception. A null value is ignored.
   *
   * @param re the role exception
   */
  @Override
  public void setRoleException(String re) {
    // A null argument leaves the stored exception unchanged, so null cannot clear it; an empty
    // string does clear it.
    if (re != null) {
      setText(Aspects.ROLE_EXCEPTION, re);
    }
  }

  @Override
  public void setRoleName(String roleName) {
    setText(Aspects.RESPONSIBILITY, roleName);
  }

  @Override
  public String getRoleName() {
    // Unlike the other getters here, this one returns null rather than "" when the aspect is
    // unset.
    return getText(Aspects.RESPONSIBILITY, null);
  }

  @Override
  public void setExternalProgramClassName(String className) {
    // The name is stored in literal form and decoded again by getExternalProgramClassName; the
    // configuration setter and getter below use the same encode and decode pair.
    className = StringUtil.string2Literal(className);
    setText(Aspects.OUTER_BEAN, className);
  }

  @Override
  public String getExternalProgramClassName() {
    // The default is two quote characters, so an unset aspect goes through the same literal2String
    // decoding as a stored value.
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
  public String getTimeout() {
    // "0" is what setTimeout stores for an empty timeout, so it is turned back into "". For
    // example, setTimeout("  ") stores "0" and getTimeout then returns "".
    String result = getText(Aspects.TIMEOUT, "");
    return "0".equals(result) ? "" : result;
  }

  @Override
  public void setTimeout(String timeout) {
    // Requires a non-null argument. Surrounding whitespace is removed, so " 30 " is stored as
    // "30".
    timeout = timeout.trim();
    setText(Aspects.TIMEOUT, timeout.length() > 0 ? timeout : "0");
  }

  @Override
  public String getTimeoutExceptionHandler() {
    return getText(Aspects.TIMEOUT_EXCEPTION_HANDLER, "");
  }

  @Override
  public void setTimeoutExceptionHandler(String exceptionHandler) {
    // Both null and empty input store "", which is also the getter's default; setExceptionHandler
    // treats its argument the same way.
    if ((exceptionHandler == null) || (exceptionHandler.length() == 0)) {
      exceptionHandler = "";
    }
    setText(Aspects.TIMEOUT_EXCEPTION_HANDLER, exceptionHandler);
  }

  @Override
  public String getExceptionHandler() {
    return getText(Aspects.EXCEPTION_HANDLER, "");
  }

  @Override
  public void setExceptionHandler(String exceptionHandler) {
    if ((exceptionHandler == null) || (exceptionHandler.length() == 0)) {
      exceptionHandler = "";
    }
    setText(Aspects.EXCEPTION_HANDLER, exceptionHandler);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    // nothing to do
  }

  @Override
  public boolean updateOutDecl() {
    // The out declaration is not affected by PI data
    return false;
  }

  @Override
  public IIvyClass<?> getType() {
    return super.getType();
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    // Only the external class name is checked; the event argument is not used.
    getClassValidator().validate(result, getExternalProgramClassName());
  }

  @Override
  public BeanConfigurationValidator getClassValidator() {
    IIvyProject ivyProject = getIvyProject();
    try {
      // The expected interface is loaded by name through the project class loader, so the check
      // uses the class as that loader sees it. If loading fails, the error is logged and a
      // validator is built from the project alone, so validate still runs.
      Class<?> expectedClass = ivyProject.getProjectClassLoader().loadClass("ch.veltavan.ivy.process.extension.IUserProcessExtension");
      return new BeanConfigurationValidator(ivyProject, expectedClass);
    } catch (Exception ex) {
      LOGGER.error("Failed to initialize class validator.", ex);
      return new BeanConfigurationValidator(ivyProject);
    }
  }

  @Override
  public boolean representsAspect(String aspect) {
    return ASPECTS.contains(aspect);
  }

}
