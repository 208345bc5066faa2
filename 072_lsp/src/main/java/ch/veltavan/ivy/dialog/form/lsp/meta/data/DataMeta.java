package ch.veltavan.ivy.dialog.form.lsp.meta.data;

import ch.veltavan.ivy.dialog.form.lsp.server.protocol.AttributesContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * Meta information about form data
 */
@JsonSegment("meta/data")
public interface DataMeta
{
  /**
   * Variable information of the data class provided by the editor context.
   * This includes the bean properties and further recursively navigated sub classes.
   * 
   * @return bean properties and a list of recursively navigable subclasses.
   */
  @JsonRequest
  CompletableFuture<VariableInfo> attributes(AttributesContext context);
	
  /**
   * Lists the method starts and event starts of the form's dialog process, so form actions can be
   * bound to dialog logic.
   */
  @JsonRequest
  CompletableFuture<LogicInfo> logic(FormContext context);

  record Parameter(String name, String type) {}
  
  /**
   * returnParameter is never null; a method without outputs has a nameless parameter of type
   * "void".
   */
  record LogicMethodInfo(String name, String description, List<Parameter> parameters, Parameter returnParameter) {}
  
  record LogicInfo(List<LogicMethodInfo> startMethods, List<LogicEventInfo> eventStarts) {}
  
  record LogicEventInfo(String name, String description) {}
}
