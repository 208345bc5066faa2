package ch.veltavan.ivy.process.model.create;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mapping;

import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Mutable holder used while creating a process. It starts with a signature named "start" and four
 * empty mapping lists.
 */
public class ProcessCreationMappingParams
{
   
  private CallSignature signature;
  
  private List<Mapping> inMappings;
  private List<Mapping> outMappings;
  private List<Mapping> resultMappings;
  private List<Mapping> paramMappings;
  
  public ProcessCreationMappingParams()
  {
    signature = new CallSignature("start");
    // The defaults are immutable empty lists. Lists passed to the setters are stored as is,
    // without copying or a null check.
    inMappings = Collections.emptyList();
    outMappings = Collections.emptyList();
    resultMappings = Collections.emptyList();
    paramMappings = Collections.emptyList();
  }
  
  /**
   * 
   * @param modification - a UnaryOperator to modify the call signature of a start element.  
   */
  public void modifySignature(UnaryOperator<CallSignature> modification)
  {
    // The operator's result replaces the signature. If it returns null, the signature becomes
    // null.
    this.signature = modification.apply(signature);
  }
  
  /**
   * 
   * gives back the call signature of this {@link ProcessCreationMappingParams}. This is the call signature
   * of the callable sub start element.
   */
  public CallSignature getSignature()
  {
    return signature;
  }
  
  /**
   * 
   * gives back the mappings that specifies data which is available by the caller 
   * to be used and initializes the data of the callable sub start element.
   */
  public List<Mapping> getCallerInMappings()
  {
    return inMappings;
  }
  
  /**
   * 
   * set the mappings that specifies data which is available by the caller to be used
   * and initializes the data of the callable sub start element.
   */
  public void setCallerInMappings(List<Mapping> inMappings)
  {
    this.inMappings = inMappings;
  }
  
  /**
   * 
   * gives back the mappings that specifies data which is modified in the callable sub start element
   * and will be available on the caller side.
   */
  public List<Mapping> getCallerOutMappings()
  {
    return outMappings;
  }
  
  /**
   * 
   * set the mappings that specifies data which is modified in the callable sub start element
   * and will be available on the caller side.
   */
  public void setCallerOutMappings(List<Mapping> outMappings)
  {
    this.outMappings = outMappings;
  }
  
  /**
   * 
   * gives back the mappings that specifies data of the called sub start element is in a parameter object
   * which will be mapped on the callable sub start element inputs.  
   */
  public List<Mapping> getCalleeParamMappings()
  {
    return paramMappings;
  }
  
  /**
   * 
   * set the mappings that specifies data of the called sub start element is in a parameter object
   * which will be mapped on the callable sub start element inputs.  
   */
  public void setCalleeParamMappings(List<Mapping> paramMappings)
  {
    this.paramMappings = paramMappings;
  }
  
  /**
   * 
   * gives back the mappings that specifies data of the called start element specifies data which
   * will be available in a result object
   */
  public List<Mapping> getCalleeResultMappings()
  {
    return resultMappings;
  }
  
  /**
   * 
   * set the mappings that specifies data of the called start element specifies data which
   * will be available in a result object
   */
  public void setCalleeResultMappings(List<Mapping> resultMappings)
  {
    this.resultMappings = resultMappings;
  }

}
