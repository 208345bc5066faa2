package ch.veltavan.ivy.dialog.configuration.iface;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import java.util.List;

/**
 * The method descriptor
 */
public interface IUdMethodDesc extends IUdBaseDesc, Comparable<IUdMethodDesc>
{

  /**
   * Returns if this method is used as start method (test dialog/workflow event) or not
   * 
   * @return whether this method is used as start method
   */
  public boolean isStartMethod();

  /**
   * Returns the list of all input parameter descriptions
   * 
   * @return the list of all input parameter descriptions
   */
  public List<IUdMethodParameterDesc> getInputParameterDescriptions();

  /**
   * gets the Input-parameter descriptor of this method with the given name
   * 
   * @param name
   * @return the method parameter descriptor
   */
  public IUdMethodParameterDesc getInputParameterDescriptor(String name);

  /**
   * Adds a new input parameter to the config
   * 
   * @param name
   *          name of the parameter
   * @param type
   *          type of the parameter
   * @param description
   *          description of the parameter
   * @param handle
   *          handle to connect the descriptor with IR
   * @return the new {@link IUdMethodParameterDesc}
   */
  public IUdMethodParameterDesc addInputParameter(String name, String type, String description, int handle);

  /**
   * Adds a new input parameter
   * 
   * @param parameter
   * @return the added parameter descriptor - or {@code null} if not editable
   */
  public IUdMethodParameterDesc addInputParameter(IUdMethodParameterDesc parameter);

  /**
   * moves a new input parameter on the config
   * 
   * @param udSignature
   *          parameter descriptor
   * @param destinationIndex
   *          new index of the moved parameter
   */
  public void moveInputParameter(IUdMethodParameterDesc udSignature, int destinationIndex);

  /**
   * removes the input parameter description from the method description
   * 
   * @param udSignature
   *          the interface descriptor to remove
   * @return <code>true</code>, if the removing was successful, otherwise <code>false</code>
   */
  public boolean removeInputParameter(IUdMethodParameterDesc udSignature);

  /**
   * Returns the list of all output parameter descriptions
   * 
   * @return the list of all output parameter descriptions
   */
  public List<IUdMethodParameterDesc> getOutputParameterDescriptions();

  /**
   * gets the Output-parameter descriptor of this method with the given name
   * 
   * @param name
   * @return the method parameter descriptor
   */
  public IUdMethodParameterDesc getOutputParameterDescriptor(String name);

  /**
   * Adds a new output parameter to the config
   * 
   * @param name
   *          name of the parameter
   * @param type
   *          type of the parameter
   * @param description
   *          description of the parameter
   * @param handle
   * @return the new {@link IUdMethodParameterDesc}
   */
  public IUdMethodParameterDesc addOutputParameter(String name, String type, String description, int handle);

  /**
   * Adds a new output parameter
   * 
   * @param parameter
   * @return the added parameter descriptor - or {@code null} if not editable
   */
  public IUdMethodParameterDesc addOutputParameter(IUdMethodParameterDesc parameter);

  /**
   * removes the output parameter description from the method description
   * 
   * @param udSignature
   *          the interface descriptor to remove
   * @return <code>true</code>, if the removing was successful, otherwise <code>false</code>
   */
  public boolean removeOutputParameter(IUdMethodParameterDesc udSignature);

  /**
   * moves a new output parameter on the config
   * 
   * @param udSignature
   *          parameter descriptor
   * @param destinationIndex
   *          new index of the moved parameter
   */
  public void moveOutputParameter(IUdMethodParameterDesc udSignature, int destinationIndex);

  /**
   * String form built from the name and parameter types in list order. Its equality compares the
   * name and input types only, so two methods differing just in return types have equal
   * signatures.
   */
  public MethodSignature getMethodSignature();

  /**
   * Call form of the same method. MethodSignatureBuilder.toCallSignature builds such a value from
   * bare types with empty variable names.
   */
  public CallSignature getCallSignature();

  /**
   * Defines the newly ordered list of method input parameters
   * 
   * @param params
   */
  public void setInputParameterDescriptions(List<IUdMethodParameterDesc> params);

  /**
   * Defines the newly ordered list of method output parameters
   * 
   * @param params
   */
  public void setOutputParameterDescriptions(List<IUdMethodParameterDesc> params);

}
