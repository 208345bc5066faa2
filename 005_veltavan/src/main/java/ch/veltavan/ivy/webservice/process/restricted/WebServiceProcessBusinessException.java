/*
 * Checked exception published as the JAX-WS fault BusinessException; generated web methods declare
 * it only when their start element has a user-defined exception activated.
 */
package ch.veltavan.ivy.webservice.process.restricted;

import jakarta.xml.ws.WebFault;

import org.apache.commons.lang3.exception.ExceptionUtils;

@WebFault(name="BusinessException", targetNamespace = "ch.veltavan.ivy.webservice.process")
public class WebServiceProcessBusinessException extends Exception {

	public WebServiceProcessBusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	public WebServiceProcessBusinessException(String message) {
		super(message);
	}

	public WebServiceProcessBusinessException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * The fault detail is the cause's full stack trace as text, or null when the exception carries
	 * only a message.
	 */
	public String getFaultInfo() {
	  Throwable cause = getCause();
	  if (cause != null) {
      return ExceptionUtils.getStackTrace(cause);
	  }
	  return null;
	}

}
