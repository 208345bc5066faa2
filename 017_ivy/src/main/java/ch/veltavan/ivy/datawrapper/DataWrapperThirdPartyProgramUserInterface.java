package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.ThirdPartyProgramUserInterfaceInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.Map;

/**
 * Wraps a third party program user interface within the process model.
 */
@Deprecated
public class DataWrapperThirdPartyProgramUserInterface extends
        DataWrapperNode<ThirdPartyElement>
                implements IDataWrapperWithProgrammableElement
{

  /**
   * Created in the constructor and never replaced. It is also what getProgrammableElementInfo
   * returns.
   */
  private IProgramUserInterfaceInfo programUserInterfaceInfo;

  /**
   * One ActionInfo serves as both the action table info and the action info.
   */
  private ActionInfo actionInfo;

  /**
   * @param programUserInterface
   *          data model reference
   * @param ivyProject
   */
  public DataWrapperThirdPartyProgramUserInterface(
          ZObject programUserInterface, IIvyProject ivyProject)
  {
    super(programUserInterface, ivyProject);
    programUserInterfaceInfo = new ThirdPartyProgramUserInterfaceInfo(this);
    actionInfo = new ActionInfo(this);
  }

  /**
   * This method provides {@link IProgramUserInterfaceInfo} which allows access
   * to zObject information.
   * 
   * @return {@link IProgramUserInterfaceInfo}
   * @see IProgramUserInterfaceInfo
   */
  public IProgramUserInterfaceInfo getProgramUserInterfaceInfo()
  {
    return programUserInterfaceInfo;
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
    // Does not call the super update. It sets its own type and inscribes the out arcs before the
    // action info updates, so the action table sees the current arcs.
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
    DatawrapperHelper.inscribeOutArcs(getZObject(), getZFacade());
    actionInfo.updateElement(configurator);
  }

  /**
   * This method provides {@link IActionTableInfo} which allows access to
   * zObject information.
   * 
   * @return {@link IActionTableInfo}
   * @see IActionTableInfo
   */
  public IActionTableInfo getActionTableInfo()
  {
    // Returns the same object as getActionInfo, so changes made through either view affect the
    // other.
    return actionInfo;
  }

  /**
   * This method provides {@link IActionInfo} which allows access to zObject
   * information.
   * 
   * @return {@link IActionInfo}
   * @see IActionInfo
   */
  public IActionInfo getActionInfo()
  {
    return actionInfo;
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    // Only the external class is reported for this element.
    infoMap.put("External Class", getProgramUserInterfaceInfo().getExternalProgramClassName());
  }

  @Override
  public IProgrammableElementInfo getProgrammableElementInfo()
  {
    return getProgramUserInterfaceInfo();
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    // Base validation first, then the program user interface info, both reporting into the same
    // result.
    super.validate(event, result);
    getProgrammableElementInfo().validate(event, result);
  }

}
