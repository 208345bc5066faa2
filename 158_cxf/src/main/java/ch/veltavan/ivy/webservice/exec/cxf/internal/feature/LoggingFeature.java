/*
 * Logs a CXF client's SOAP traffic at debug level and records inbound envelopes. initialize reads
 * an optional size limit from the context properties. It then attaches logging interceptors to the
 * out, in and in-fault chains, plus an envelope recorder to the in and in-fault chains, all capped
 * at that limit. The limit must be read first, because limited copies its current value into each
 * interceptor as it is built.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.feature;

import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;
import ch.veltavan.log.Logger;

import java.util.Map;
import java.util.Optional;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.ext.logging.AbstractLoggingInterceptor;
import org.apache.cxf.ext.logging.LoggingInInterceptor;
import org.apache.cxf.ext.logging.LoggingOutInterceptor;
import org.apache.cxf.ext.logging.event.LogEvent;
import org.apache.cxf.ext.logging.event.LogMessageFormatter;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;

public class LoggingFeature implements WebServiceClientFeature {

  public static interface Default {
    /**
     * Default payload cap of 48 * 1024 = 49152.
     */
    Integer LIMIT = 48 * 1024;
  }

  private final Logger logger;
  private int limit = Default.LIMIT;

  public LoggingFeature(Logger logger) {
    this.logger = logger;
  }

  @Override
  public void initialize(WebServiceClientFeatureContext context) {
    initializeLimit(context.getProperties());

    Client client = ClientProxy.getClient(context.getBindingProvider());
    client.getOutInterceptors().add(limited(new LoggingOutInterceptor(this::log)));
    client.getInInterceptors().add(limited(new LoggingInInterceptor(this::log)));
    client.getInFaultInterceptors().add(limited(new LoggingInInterceptor(this::log)));
    client.getInInterceptors().add(limited(new SoapEnvelopeRecorderInterceptor()));
    client.getInFaultInterceptors().add(limited(new SoapEnvelopeRecorderInterceptor()));
  }

  void initializeLimit(Map<String, Object> properties) {
    // If log.limit is missing, the current limit stays. A present value goes through toLimit,
    // which never returns null.
    Optional.ofNullable(properties.get("log.limit"))
        .map(LoggingFeature::toLimit)
        .ifPresent(bytes -> limit = bytes);
  }

  int limit() {
    return limit;
  }

  private <T extends AbstractLoggingInterceptor> T limited(T interceptor) {
    interceptor.setLimit(limit);
    return interceptor;
  }

  private void log(LogEvent event) {
    logger.debug(() -> LogMessageFormatter.format(event));
  }

  public static class SoapEnvelopeRecorderInterceptor extends LoggingInInterceptor {

    private String responseSoapEnvelope;

    public SoapEnvelopeRecorderInterceptor() {
      // Replaces the sender, so events are stored in this instance instead of being written to the
      // log.
      this.sender = this::record;
    }

    @Override
    public void handleMessage(Message message) throws Fault {
      // Sets the logging-enable property to true for the base handling, then restores the previous
      // value (possibly null) in finally, even if the base call throws.
      Object oldVal = message.put("org.apache.cxf.logging.enable", Boolean.TRUE);
      try {
        super.handleMessage(message);
      } finally {
        message.put("org.apache.cxf.logging.enable", oldVal);
      }
    }

    private void record(LogEvent event) {
      // Keeps only the payload of the most recent event.
      this.responseSoapEnvelope = event.getPayload();
    }

    public String getResponseSoapEnvelope() {
      return responseSoapEnvelope;
    }
  }

  private static Integer toLimit(Object value) {
    // Integers pass through, other numbers are truncated (a Double 1500.9 gives 1500), strings are
    // parsed, and any other type falls back to the default.
    return switch (value) {
      case Integer iValue -> iValue;
      case Number nValue -> nValue.intValue();
      case String strValue -> toLimit(strValue);
      default -> Default.LIMIT;
    };
  }

  private static Integer toLimit(String value) {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException ex) {
      // An unparsable string such as "48k" yields the default 49152 instead of failing.
      return Default.LIMIT;
    }
  }
}
