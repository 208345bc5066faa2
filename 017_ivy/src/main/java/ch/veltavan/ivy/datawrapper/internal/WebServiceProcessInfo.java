package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperWebServiceProcess;
import ch.veltavan.ivy.datawrapper.IWebServiceProcessInfo;

/**
 * WebServiceProcess Info: reads and writes the web service aspects of the process node
 *
 */
public class WebServiceProcessInfo extends NodeInfo<DataWrapperWebServiceProcess> implements IWebServiceProcessInfo
{
  /**
   * The wrapped node is handed to NodeInfo unchanged; every aspect read and write below goes
   * through it.
   */
  public WebServiceProcessInfo(DataWrapperWebServiceProcess dw)
  {
    super(dw);
  }

  @Override
  public String getWebServiceName()
  {
    return this.getText(".webServiceName", "");
  }

  @Override
  public void setWebServiceName(String webServiceName)
  {
    setText(".webServiceName", webServiceName);
    // The name is also mirrored into the process class prototype, so it is kept on the class and
    // not only on this node.
    storeAscpectInProtoType(".webServiceName", webServiceName);
  }

  @Override
  public AuthenticationType getAuthenticationType()
  {
    String value = getText(Aspects.WS_AUTH_TYPE, "");
    return AuthenticationType.fromStringValue(value);
  }

  @Override
  public void setAuthenticationType(AuthenticationType authenticationType)
  {
    // A null type clears the aspect, and the same null is mirrored to the prototype.
    this.setText(Aspects.WS_AUTH_TYPE, authenticationType == null ? null : authenticationType.stringValue());
    storeAscpectInProtoType(Aspects.WS_AUTH_TYPE, authenticationType == null ? null : authenticationType.stringValue());
  }

  /**
   * Stores the aspect value in the prototype specification of the data if the underlying zObject is a real process item.
   */
  private void storeAscpectInProtoType(String aspectName, String value)
  {
    // The prototype is updated only when the node's class is a process class and the node sits
    // directly under the facade root object. Nested nodes change only their own text.
    if (getZObject().getZClass().isProcessZClass() && (getZObject().getSupernodeOrNull() == getZFacade().rootObject()))
    {
      try
      {
        DatawrapperHelper.setText(getZObject().getZClass().getPrototype(), aspectName, value, getZFacade());
      }
      catch (Exception ex)
      {
        // The failure is rethrown so that a prototype that could not be updated is reported.
        throw new IllegalStateException("Cannot change process id " + ex.getLocalizedMessage(), ex);
      }
    }
  }

  @Override
  public boolean representsAspect(String aspectName)
  {
    // These are exactly the two aspects this info reads and writes.
    if(Aspects.WS_AUTH_TYPE.equals(aspectName) ||
       ".webServiceName".equals(aspectName) )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
