/*
 * Reads and writes the settings of an intermediate event as text aspects of its ZObject: the out
 * link, task data, the event bean class, its configuration, the event id and the timeout settings.
 * Single strings are stored as literals and decoded when read, while task and expiry settings are
 * stored as properties text and parsed into Properties. Setting the out link also updates the
 * outgoing arc's name and expression. Validation checks the bean class against the intermediate
 * event bean interface first and checks the event id only when that step added no messages.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.awtExt.StyledTextUtil;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.IIntermediateEventInfo;
import ch.veltavan.ivy.datawrapper.TaskInfoWrapper;
import ch.veltavan.ivy.datawrapper.validation.BeanConfigurationValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;
import ch.veltavan.log.Logger;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * IntermediateEventInfo implements proxy for intermediate events.
 */
public class IntermediateEventInfo extends ActionInfo implements IIntermediateEventInfo {
  /**
   * Logs failures to load the bean interface in getClassValidator.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(IntermediateEventInfo.class);

  /**
   * Variable name written as the expression of the outgoing arc.
   */
  private static final String OUT = IvyScriptProcessVariables.OUT.getVariableName();
  /**
   * Aspects this class answers for in addition to those its superclass claims.
   */
  private static final List<String> OWN_ASPECTS = Arrays.asList(
          Aspects.OUT_LINK,
          Aspects.TASK_DATA,
          Aspects.EVENT_BEAN_CLASS,
          Aspects.EVENT_BEAN_CONFIG,
          Aspects.EVENT_BEAN_EVENT_ID_CONFIG,
          Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG);

  /**
   * Set up in the constructor to check the event id as a single String expression, with empty
   * expressions reported rather than ignored.
   */
  private final IvyScriptValidator.ValidatorConfiguration ivyScriptValidatorConfig = new IvyScriptValidator.ValidatorConfiguration();

  public IntermediateEventInfo(DataWrapperNode<?> dw) {
    super(dw);
    ivyScriptValidatorConfig.setExpectingStatements(false);
    ivyScriptValidatorConfig.setIgnoreEmptyExpressions(false);
    ivyScriptValidatorConfig.setRequiredType(getIvyScriptClassRepository().getStringClass());
  }

  @Override
  public String getOutLink() {
    // A stored link may be a quoted literal and is decoded only when it starts with a quote; a
    // missing link falls back to "TaskA.ivp".
    String link = DatawrapperHelper.getText(getZObject(), Aspects.OUT_LINK, null);
    if ((link != null) && link.startsWith("\"")) {
      link = StringUtil.literal2String(link);
    }
    if (link == null) {
      link = "TaskA.ivp";
    }
    return link;
  }

  @Override
  public void setOutLink(String outLink, boolean setOutArcNames) {
    // Adds the suffix when it is missing, compared case-insensitively: "TaskB" becomes
    // "TaskB.ivp", while "TaskB.IVP" stays as it is. A null link is stored as null.
    if ((outLink != null) && !outLink.toLowerCase().endsWith(".ivp")) {
      outLink += ".ivp";
    }
    setText(Aspects.OUT_LINK, outLink);
    // Outgoing main arcs of this element; at most one is expected.
    List<ZObject> arcs = getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.MAIN_OUT);
    assert arcs.size() <= 1 : "must have only one arc";
    for (ZObject arc : arcs) {
      if ((outLink != null) && setOutArcNames) {
        String existingName = DataWrapperUtils.getName(arc);
        // Renames the arc only when it has no name or is named after a different .ivp link.
        // Example: an arc named "TaskA.ivp" with outLink "TaskB.ivp" is renamed, but an arc named
        // "Go" keeps its name.
        if ((existingName == null) || (existingName.endsWith(".ivp") && !existingName.equals(outLink))) {
          DataWrapperUtils.setStyledName(arc, StyledTextUtil.convertText2Doc(outLink), getZFacade());
        }
      }
      // Runs for every arc, whether or not names were set or the link is null.
      DatawrapperHelper.setText(arc, Aspects.EXPR, OUT, getZFacade());
    }
  }

  @Override
  public Properties getTaskProperties() {
    // Task options are defines as property text
    InputStream stream = IOUtils.toInputStream(getText(Aspects.TASK_DATA, ""), Charset.defaultCharset());
    // Empty task text gives empty Properties.
    Properties props = new Properties();
    try {
      // The stream reads from memory, so the IOException path is not expected to run.
      props.load(stream);
      stream.close();
    } catch (IOException e) {
      // Cannot happen
    }
    return props;
  }

  @Override
  public void setTaskData(TaskInfoWrapper taskInfoWrapper) {
    // Writes the properties text that getTaskProperties parses back.
    String rawProperties = PropertiesUtil.toString(taskInfoWrapper.getTaskInfoProperties(), true);
    setText(Aspects.TASK_DATA, rawProperties);
  }

  @Override
  public void setExternalProgramClassName(String className) {
    // Stored as a literal; getExternalProgramClassName decodes it again.
    className = StringUtil.string2Literal(className);
    setText(Aspects.EVENT_BEAN_CLASS, className);
  }

  @Override
  public String getExternalProgramClassName() {
    // A missing aspect defaults to the quoted empty literal, which decodes to "".
    String className = getText(Aspects.EVENT_BEAN_CLASS, "\"\"");
    className = StringUtil.literal2String(className);
    return className;
  }

  @Override
  public void setConfiguration(String configString) {
    // Stored as a literal in the same way as the class name.
    configString = StringUtil.string2Literal(configString);
    setText(Aspects.EVENT_BEAN_CONFIG, configString);
  }

  @Override
  public String getConfiguration() {
    String config = getText(Aspects.EVENT_BEAN_CONFIG, "\"\"");
    config = StringUtil.literal2String(config);
    return config;
  }

  @Override
  public String getEventId() {
    // A missing event id decodes to "", which validate reports as an error.
    String eventId = getText(Aspects.EVENT_BEAN_EVENT_ID_CONFIG, "\"\"");
    eventId = StringUtil.literal2String(eventId);
    return eventId;
  }

  @Override
  public void setEventId(String eventId) {
    // Stored as a literal; validate checks it as a String expression.
    eventId = StringUtil.string2Literal(eventId);
    setText(Aspects.EVENT_BEAN_EVENT_ID_CONFIG, eventId);
  }

  @Override
  public Properties getExpiryProperties() {
    // Expiry options are defines as property text
    InputStream stream = IOUtils.toInputStream(
            getText(Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG, ""),
            Charset.defaultCharset());
    // Empty timeout text gives empty Properties.
    Properties props = new Properties();
    try {
      props.load(stream);
      stream.close();
    } catch (IOException e) {
      // Cannot happen
    }
    return props;
  }

  @Override
  public void setExpiryProperties(Properties expiryConfig) {
    // Writes the properties text that getExpiryProperties parses back.
    String rawProperties = PropertiesUtil.toString(expiryConfig, true);
    setText(Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG, rawProperties);
  }

  @Override
  public IIvyClass<?> getType() {
    return super.getType();
  }

  @Override
  public BeanConfigurationValidator getClassValidator() {
    try {
      // The interface is loaded through the project's class loader, so bean classes are checked
      // against the interface as the project sees it.
      ClassLoader classLoader = getIvyProject().getProjectClassLoader();
      Class<?> perfectInteface = classLoader.loadClass("ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBean"); //$NON-NLS-1$
      return new BeanConfigurationValidator(getIvyProject(), perfectInteface);
    } catch (Exception ex) {
      LOGGER.error("Failed to initialize class validator.", ex); //$NON-NLS-1$
      // On any load failure, the validator is built without an interface after the error is
      // logged.
      return new BeanConfigurationValidator(getIvyProject());
    }
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    // A class failure is detected by counting messages, so any message the class validator adds,
    // not only errors, stops the event id checks.
    int messageCountBeforeClassValidation = result.getValidationMessages().size();
    getClassValidator().validate(result, getExternalProgramClassName());
    boolean classIsInvalid = result.getValidationMessages().size() > messageCountBeforeClassValidation;
    if (classIsInvalid) {
      return;
    }
    String eventId = getEventId();
    // A null or empty id is an error; any other id is checked by the IvyScript validator using the
    // String-expression configuration.
    if (StringUtils.isEmpty(eventId)) {
      result.addValidationError("The intermediate event has no Event ID.");
    } else {
      validateCode(event, result, eventId, "The event id is invalid: {0}", ivyScriptValidatorConfig);
    }
  }

  @Override
  public boolean representsAspect(String aspect) {
    // True when the aspect is in OWN_ASPECTS or the superclass claims it.
    if (!OWN_ASPECTS.contains(aspect) && !super.representsAspect(aspect)) {
      return false;
    }
    return true;
  }
}
