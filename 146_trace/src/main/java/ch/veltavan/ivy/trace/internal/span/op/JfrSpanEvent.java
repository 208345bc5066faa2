/*
 * JFR event recorded alongside each operational span. The constructor captures name, kind and
 * trace id, and copies known span attributes into a fixed set of string fields. The result's
 * attributes are applied later through setResult. A switch on the attribute name selects the
 * field; names it does not list are dropped.
 */
package ch.veltavan.ivy.trace.internal.span.op;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;

import io.opentelemetry.api.trace.Span;

import java.util.List;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.Threshold;

/**
 * JFR keeps only events whose duration from begin to commit reaches 20 ms; shorter spans produce
 * no event.
 */
@Category("Axon Ivy")
@Label("Trace Span")
@Name(JfrSpanEvent.NAME)
@Description("Axon Ivy Trace Span event")
@Threshold("20 ms")
class JfrSpanEvent extends Event {

  static final String NAME = "ivy.trace.span";

  @Label("Name")
  @Description("Span name")
  String name;

  @Label("Kind")
  @Description("Span kind (INBOUND, OUTBOUND, INTERNAL")
  String kind;

  
  // common attributes
  @Label("Trace Id")
  @Description("Trace Identifier")
  String traceId;

  @Label("Error")
  @Description("Class name of the Exception that was thrown")
  String error;

  @Label("Error Message")
  @Description("Exception message")
  String errorMessage;

  @Label("Application")
  @Description("Axon Ivy application name")
  String application;

  @Label("PMV")
  @Description("Axon Ivy process model version")
  String version;

  @Label("User")
  @Description("Current user")
  String user;

  @Label("Message")
  @Description("The message that was sent")
  String message;

  @Label("Count")
  @Description("Result count")
  String count;

  @Label("URL")
  @Description("URL")
  String url;

  @Label("Method")
  @Description("Method that was called or used")
  String method;

  @Label("Status Code")
  @Description("Status code")
  String statusCode;

  @Label("Client")
  @Description("Client identifier or name")
  String client;

  /**
   * Reads the trace id from the already started OpenTelemetry span, so the span must exist before
   * the event is created.
   */
  JfrSpanEvent(SpanInstance<?> spanInstance, Span span) {
    name = spanInstance.name();
    kind = spanInstance.kind().name();
    traceId = span.getSpanContext().getTraceId();
    setAttributes(spanInstance.attributes());
  }

  /**
   * Applied after the constructor's attributes, so a result attribute overwrites a start attribute
   * that maps to the same field.
   */
  public void setResult(SpanResult result) {
    setAttributes(result.attributes());
  }

  /**
   * Several names share one field: url comes from ldap.url, jdbc.connection.url, http.url or
   * cluster.url, and client from the event bean, web service or REST client name. When more than
   * one is present, the last one in list order wins.
   */
  private void setAttributes(List<Attribute> attributes) {
    for (Attribute attribute : attributes) {
      switch (attribute.name()) {
        case "error.class" -> error = attribute.value();
        case "error.message" -> errorMessage = attribute.value();
        
        case "ivy.session.user" -> user = attribute.value();
        case "ivy.pmv.version" -> version = attribute.value();
        case "ivy.application.name" -> application = attribute.value();
        case "ivy.webservice.operation" -> method = attribute.value();
        case "ivy.event.bean.name" -> client = attribute.value();
        case "ivy.webservice.name" -> client = attribute.value();
        case "ivy.rest.client" -> client = attribute.value();
        case "jdbc.update.count" -> count = attribute.value();
        case "http.status.code" -> statusCode = attribute.value();

        case "ldap.url" -> url = attribute.value();
        case "ldap.operation" -> message = attribute.value();
        case "jdbc.connection.url" -> url = attribute.value();
        case "http.url" -> url = attribute.value();
        case "http.method" -> method = attribute.value();
        case "cluster.url" -> url = attribute.value();
        case "cluster.message" -> message = attribute.value();
        case "sql.statement" -> message = attribute.value();
        default -> {}
      }
    }
  }

}
