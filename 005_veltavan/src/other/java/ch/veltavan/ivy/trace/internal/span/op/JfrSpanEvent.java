/*
 * JFR event that records one span as flat string fields. The constructor fills in name, kind,
 * trace id and start attributes, and setResult adds the result attributes. OpSpan begins and
 * commits the event around the span's lifetime. Attributes map by name onto a few shared fields,
 * so url, message, method and client are reused across protocols. With the 20 ms threshold, JFR
 * records only events lasting at least that long.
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
 * JFR event storing closed spans
 */
@Category("Axon Ivy")
@Label("Trace Span")
@Name(JfrSpanEvent.NAME)
@Description("Axon Ivy Trace Span event")
@Threshold("20 ms")
class JfrSpanEvent extends Event {

  /**
   * Event type name under which recordings list and configure this event.
   */
  static final String NAME = "ivy.trace.span";

  @Label("Name")
  @Description("Span name")
  String name;

  @Label("Kind")
  @Description("Span kind (INBOUND, OUTBOUND, INTERNAL")
  String kind;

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

  @Label("Application Version")
  @Description("Axon Ivy application version")
  String applicationVersion;

  @Label("Project")
  @Description("Axon Ivy project")
  String project;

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

  JfrSpanEvent(SpanInstance<?> spanInstance, Span span) {
    this.name = spanInstance.name();
    this.kind = spanInstance.kind().name();
    // The OTel trace id lets a JFR event be matched to the exported trace.
    this.traceId = span.getSpanContext().getTraceId();
    setAttributes(spanInstance.attributes());
  }

  /**
   * Result attributes overwrite values that start attributes placed in the same field.
   */
  public void setResult(SpanResult result) {
    setAttributes(result.attributes());
  }

  /**
   * Unknown names are ignored and later attributes win: http.url followed by jdbc.connection.url
   * leaves url holding the JDBC one.
   */
  private void setAttributes(List<Attribute> attributes) {
    for (var attribute : attributes)
    {
      switch (attribute.name()) {
        case "error.class" -> error = attribute.value();
        case "error.message" -> errorMessage = attribute.value();
        case "ivy.application.name" -> application = attribute.value();
        case "ivy.application.version" -> applicationVersion = attribute.value();
        case "ivy.project.name" -> project = attribute.value();
        case "ivy.session.user" -> user = attribute.value();
        case "http.method" -> method = attribute.value();
        case "http.url" -> url = attribute.value();
        case "http.status.code" -> statusCode = attribute.value();
        // Cluster, JDBC and LDAP URLs share the url field with http.url.
        case "cluster.url" -> url = attribute.value();
        case "cluster.message" -> message = attribute.value();
        // message holds the cluster message, the SQL statement or the LDAP operation, whichever
        // comes last.
        case "sql.statement" -> message = attribute.value();
        case "jdbc.connection.url" -> url = attribute.value();
        case "jdbc.update.count" -> count = attribute.value();
        case "ldap.operation" -> message = attribute.value();
        case "ldap.url" -> url = attribute.value();
        // client holds the web service name, REST client or event bean name, and method also takes
        // the web service operation.
        case "ivy.webservice.name" -> client = attribute.value();
        case "ivy.webservice.operation" -> method = attribute.value();
        case "ivy.rest.client" -> client = attribute.value();
        case "ivy.event.bean.name" -> client = attribute.value();
      }
    }
  }

}
