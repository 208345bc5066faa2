/*
 * Pairs the value a call returned with its response SOAP envelope, which is read through a
 * supplier.
 */
package ch.veltavan.ivy.webservice.exec;

import java.util.function.Supplier;

public class WebServiceCallResult
{

  private final Object result;
  private final Supplier<String> responseSoapEnvelopeSupplier;

  public WebServiceCallResult(Object result, String responseSoapEnvelope)
  {
    this(result, () -> responseSoapEnvelope);
  }

  public WebServiceCallResult(Object result, Supplier<String> responseSoapEnvelopeSupplier)
  {
    this.result = result;
    this.responseSoapEnvelopeSupplier = responseSoapEnvelopeSupplier;
  }

  public Object getResult()
  {
    return result;
  }

  public String getResponseSoapEnvelope()
  {
    // The supplier is invoked on each call; the String constructor wraps a fixed value in one.
    return responseSoapEnvelopeSupplier.get();
  }

}
