package ch.veltavan.ivy.webservice.call;

import ch.veltavan.util.ILazyValue;

import java.util.ArrayList;

/**
 * Parameter and return value object for the web service call. Stores information about
 * the parameters which have to be pushed onwards to the web service call implementation.
 */
public class WebServiceCallParameters {
  private CallParameterObject returnObject = null;
  private CallParameterObject[] inputObjects = null;
  private String fReturnSOAEnvelopeAsString = null;
  /**
   * When both are set, the lazy envelope takes precedence over the string.
   */
  private ILazyValue fReturnSOAEnvelope = null;
  private boolean fLastInvocationFailed;

  public CallParameterObject[] getInputObjects() {
    return inputObjects;
  }

  /**
   * @return the values of the input objects
   */
  public Object[] getInputObjectValues() 
  {
    // Unlike getReturnObjectsIncludingHolders, this does not skip nulls. An unset array or a null
    // element throws NullPointerException.
    Object[] result = new Object[inputObjects.length];
    for (int i=0; i<result.length; i++) {
      result[i] = inputObjects[i].getValue();
    }
    return result;
  }

  public void setInputObjects(CallParameterObject[] _inputObjects) {
    inputObjects = _inputObjects;
  }

  public CallParameterObject getReturnObject() {
    return returnObject;
  }

  public void setReturnObject(CallParameterObject _returnObject) {
    returnObject = _returnObject;
  }

  /**
   * Returns the return object and the input objects having jaxRpc holders.
   * @return the return object and the input objects having holders (could be empty array but not null)
   */
  public CallParameterObject[] getReturnObjectsIncludingHolders() {
    ArrayList<CallParameterObject> objects = new ArrayList<CallParameterObject>();
    if (returnObject != null) {
      objects.add(returnObject);
    }
    if (inputObjects != null) {
      for (int i=0; i<inputObjects.length; i++) {
        // Null entries and null values are skipped, because the holder check needs the value's
        // runtime class.
        if (inputObjects[i] != null && inputObjects[i].getValue() != null) {
          // The check uses the current value's runtime class, so an input whose value is not a
          // holder is left out.
          if (JaxRpcUtil.isJaxRpcHolder(inputObjects[i].getValue().getClass())) {
            objects.add(inputObjects[i]);
          }
        }
      }
    }
    // The return object, if set, comes first, then the holder inputs in input order.
    return objects.toArray(new CallParameterObject[0]);
  }

  /**
   * Sets the return SOAP envelope
   * @param returnSoapEnvelope lazy envelope; its value is evaluated on every call of
   * {@link #getReturnSOAPenvelope()}
   */
  public void setReturnSOAPenvelope(ILazyValue returnSoapEnvelope) {
    fReturnSOAEnvelope = returnSoapEnvelope;
  }

  /**
   * Sets the return SOAP envelope
   */
  public void setReturnSOAPenvelopeAsStr(String returnSoapEnvelopeAsStr) {
    fReturnSOAEnvelopeAsString = returnSoapEnvelopeAsStr;
  }
  
  /**
   * @return the value of the lazy envelope if one is set, otherwise the envelope
   * string or an empty string
   */
  public Object getReturnSOAPenvelope() {
    if (fReturnSOAEnvelope != null) {
      return fReturnSOAEnvelope.getValue();
    }
    
    return fReturnSOAEnvelopeAsString == null ? "" : fReturnSOAEnvelopeAsString;
  }

  public boolean getLastInvocationFailed() {
    return fLastInvocationFailed;
  }

  public void setLastInvocationFailed(boolean ifFailed) {
    fLastInvocationFailed = ifFailed;
  }
}
