/*
 * Captures the reason text of SOAP faults that a CXF client receives: initialize adds a new
 * recorder to the client's in-fault chain, and the recorder runs in the pre-invoke phase and
 * stores the reason of each SoapFault it sees.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.feature;

import org.apache.cxf.Bus;
import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.feature.AbstractFeature;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;

public class FaultStringRecorderFeature extends AbstractFeature {
  
  @Override
  public void initialize(Client client, Bus bus) {
    client.getInFaultInterceptors().add(new FaultRecorderInterceptor());
  }
  
  public static class FaultRecorderInterceptor extends AbstractPhaseInterceptor<Message> {
    /**
     * Reason of the last SoapFault handled. It is null until a fault arrives, each later fault
     * overwrites it, and other exception types leave it unchanged.
     */
    private String faultString;

    private FaultRecorderInterceptor() {
      super("pre-invoke");
    }
    
    public String getFaultString() {
      return faultString;
    }

    @Override
    public void handleMessage(Message message) throws Fault {
      var exception = message.getContent(Exception.class);
      if (exception instanceof SoapFault fault) {
        faultString = fault.getReason();
      }
    }
  }
}
