/*
 * Wraps a third-party call-and-wait intermediate event. The constructor builds one piInfo object,
 * and getIntermediateEventInfo builds a new event-info object on each call. updateElement runs the
 * base update and then rewrites the out link. validate runs the base checks and then the
 * programmable-element checks into the same result.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.ThirdPartyCallAndWaitIntermediateEventInfo;
import ch.veltavan.ivy.datawrapper.internal.ThirdPartyPiInfo;
import ch.veltavan.ivy.datawrapper.validation.BeanConfigurationValidator;
import ch.veltavan.ivy.datawrapper.validation.CallAndWaitBeanConfigurationValidator;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyCallAndWaitEvent;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.Map;

/**
 * Wraps a third party call and wait intermediate event contained within the
 * process model.
 * <p>
 * This wrapper has several delegates to specialized information getters.
 */
public class DataWrapperThirdPartyCallAndWait extends
        DataWrapperElementWithAction<ThirdPartyCallAndWaitEvent> implements
        IDataWrapperWithProgrammableElement
{
  private IPiInfo piInfo;

  /**
   * @param thirdPartyCAW
   *          data model reference
   * @param ivyProject
   */
  public DataWrapperThirdPartyCallAndWait(ZObject thirdPartyCAW,
          IIvyProject ivyProject)
  {
    super(thirdPartyCAW, ivyProject);
    // This single piInfo instance is returned by both getPiInfo and getProgrammableElementInfo;
    // the anonymous subclass supplies a call-and-wait bean validator bound to this wrapper's
    // project.
    piInfo = new ThirdPartyPiInfo(this, "callBean")
    {
      @Override
      public BeanConfigurationValidator getClassValidator()
      {
        return CallAndWaitBeanConfigurationValidator.create(getIvyProject());
      }
    };
  }

  @Override
  protected ActionInfo createActionInfo()
  {
    return new ActionInfoIntermediateEvent(this, getIntermediateEventInfo());
  }

  /**
   * This method provides {@link IPiInfo} which allows access to zObject
   * information.
   * 
   * @see IPiInfo
   */
  public IPiInfo getPiInfo()
  {
    return piInfo;
  }

  public IIntermediateEventInfo getIntermediateEventInfo()
  {
    // A fresh info object is returned on every call and nothing is cached, so updateElement
    // creates two of them.
    return new ThirdPartyCallAndWaitIntermediateEventInfo(this);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
    // After the base update, the current out link is read and written back with the set-as-well
    // flag true.
    super.updateElement(configurator);
    // Re-set out link
    getIntermediateEventInfo().setOutLink(getIntermediateEventInfo().getOutLink(), true);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    infoMap.put("External Class", getPiInfo().getExternalProgramClassName());
    // The "Time to wait" entry holds the piInfo configuration string.
    infoMap.put("Time to wait", getPiInfo().getConfiguration());
  }

  @Override
  public IProgrammableElementInfo getProgrammableElementInfo()
  {
    return getPiInfo();
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    super.validate(event, result);
    // Runs after the base validation and adds its findings to the same result.
    getProgrammableElementInfo().validate(event, result);
  }

}
