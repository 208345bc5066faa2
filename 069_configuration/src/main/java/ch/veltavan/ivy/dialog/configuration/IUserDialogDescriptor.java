package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.Set;

public interface IUserDialogDescriptor extends ISavableResourceDataModel
{
  /**
   * Extension of descriptor files, including the leading dot. UserDialogDescriptorManager compares
   * it against "." plus the file extension, so the dot must stay.
   */
  String DESCRIPTORFILE_EXTENSION = ".rddescriptor";
  
  /** Default start method name */
  String DEFAULT_START_METHOD_NAME = "start";

  /** Default start method description */
  String DEFAULT_START_METHOD_DESCRIPTION = "Default dialog start method.";

  /**
   * get all methods of this dialog
   * 
   * @return all method
   */
  Set<IUdMethodDesc> getMethods();

  /**
   * Dialog start methods, kept apart from the further methods that getMethods returns.
   * getMethodBySignature searches both sets.
   */
  Set<IUdMethodDesc> getStartMethods();

  /**
   * Resolves the method with given signature
   */
  IUdMethodDesc getMethodBySignature(MethodSignature sig);

  /**
   * Resolves the method with given signature
   */
  IUdMethodDesc getMethodBySignature(CallSignature sig);

  /**
   * retrieve readonly property
   * 
   * @return is descriptor readonly.
   */
  boolean isReadOnly();

  /**
   * get identifier of the view technology
   */
  String getViewTechnology();

  /**
   * set identifier of the view technology
   * 
   * @param viewTechnology
   */
  void setViewTechnology(String viewTechnology);

  /**
   * Update dialog description
   * 
   * @param description
   */
  void setDescription(String description);

  /**
   * @return Dialog description
   */
  String getDescription();

}
