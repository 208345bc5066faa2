/*
 * Builds JavaScript snippets, as strings, that drive a case map UI object expected on window:
 * loading a model, setting the project name and the immutability flag, animating runtime events
 * and clearing the animation. Each snippet opens with a guard that returns false when
 * window.casemapui is missing and ends by returning the string 'true', so its result shows whether
 * the UI call was reached. The animate overloads map each runtime event type to a fixed event name
 * and a small JSON payload built with the shared Jackson mapper, then wrap both in one animate
 * call. The class holds no state besides that mapper and cannot be instantiated.
 */
package ch.veltavan.ivy.designer.casemap.ui.internal.editor;

import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterPreConditionEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterProcessEndEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterSideStepEndEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.AfterStageEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforePreConditionEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeProcessStartEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeSideStepStartEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.BeforeStageEvent;
import ch.veltavan.ivy.casemap.runtime.restricted.event.ErrorPreConditionEvent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.exception.ExceptionUtils;

@SuppressWarnings("restriction")
public final class CaseMapUiJavaScriptApi
{
  /**
   * The top-level return statements here and in RETURN_TRUE are only valid JavaScript when a
   * snippet is run as a function body.
   */
  private static final String CHECK_CASEMAP_API = "if (!window.casemapui) { return false; }\n " ;
  private static final String RETURN_TRUE = "return 'true';";

  private static final ObjectMapper mapper = new ObjectMapper();

  private CaseMapUiJavaScriptApi()
  {
  }

  /**
   * The raw model is appended verbatim as the call argument, without escaping, so it must already
   * be a valid JavaScript expression such as JSON object text.
   */
  public static String createLoad(String rawCaseMapModel)
  {
    var jsAction = new StringBuilder();
    jsAction.append(CHECK_CASEMAP_API);
    jsAction.append("window.casemapui.load(\n");
    jsAction.append(rawCaseMapModel);
    jsAction.append(");\n");
    jsAction.append(RETURN_TRUE);
    return jsAction.toString();
  }

  /**
   * The name is placed inside double quotes, escaped as a JSON string.
   */
  public static String setProjectName(String projectName) {
    var jsAction = new StringBuilder();
    jsAction.append(CHECK_CASEMAP_API);
    jsAction.append("window.casemapui.setProjectName(\n\"");
    // String.valueOf turns a null name into the text "null", so a null name is sent as that word
    // instead of failing.
    jsAction.append(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(projectName)));
    jsAction.append("\");\n");
    jsAction.append(RETURN_TRUE);
    return jsAction.toString();
  }
  
  public static String setIsImmutable(boolean isImmutable) {
    var jsAction = new StringBuilder();
    jsAction.append(CHECK_CASEMAP_API);
    jsAction.append("window.casemapui.setIsImmutable(\n");
    // The boolean is appended as the JavaScript literal true or false.
    jsAction.append(isImmutable);
    jsAction.append(");\n");
    jsAction.append(RETURN_TRUE);
    return jsAction.toString();    
  }
  
  /**
   * Stage events send only the stage's raw id, for example {"stageId":"s1"}, while the process,
   * side step and precondition overloads below send {"processId":...}.
   */
  public static String animate(BeforeStageEvent event)
  {
    var stageId = event.getStage().getId().getRaw();
    return createAnimateJs("BEFORE_STAGE", createStageIdPayload(stageId));
  }

  public static String animate(AfterStageEvent event)
  {
    var stageId = event.getStage().getId().getRaw();
    return createAnimateJs("AFTER_STAGE", createStageIdPayload(stageId));
  }
  
  public static String animate(BeforeProcessStartEvent event)
  {
    StageProcessId processId = event.getProcess().getId();
    return createAnimateJs("BEFORE_PROCESS_START", createProcessIdPayload(processId));
  }
  
  public static String animate(AfterProcessEndEvent event)
  {
    StageProcessId processId = event.getProcess().getId();
    return createAnimateJs("AFTER_PROCESS_END", createProcessIdPayload(processId));
  }

  public static String animate(BeforeSideStepStartEvent event)
  {
    StageProcessId processId = event.getProcess().getId();
    return createAnimateJs("BEFORE_SIDESTEP_START", createProcessIdPayload(processId));
  }
  
  public static String animate(AfterSideStepEndEvent event)
  {
    StageProcessId processId = event.getProcess().getId();
    return createAnimateJs("AFTER_SIDESTEP_END", createProcessIdPayload(processId));
  }

  public static String animate(BeforePreConditionEvent event)
  {
    StageProcessId processId = event.getProcess().getId();
    return createAnimateJs("BEFORE_PRE_CONDITION", createProcessIdPayload(processId));
  }

  public static String animate(ErrorPreConditionEvent event)
  {
    StageProcessId processId = event.getProcess().getId();
    // The error payload carries the root cause's message instead of the outer exception's message.
    String payload = createProcessIdErrorMessagePayload(processId, getNiceErrorMessage(event.getException()));
    return createAnimateJs("ERROR_PRE_CONDITION", payload);
  }
  
  /**
   * Falls back to the exception's own message when ExceptionUtils returns no root cause. Either
   * message may be null, and Jackson then writes a JSON null for errorMessage.
   */
  private static String getNiceErrorMessage(Exception ex)
  {
    var rootCause = ExceptionUtils.getRootCause(ex);
    if (rootCause == null)
    {
      return ex.getMessage();
    }
    return rootCause.getMessage();
  }

  public static String animate(AfterPreConditionEvent event)
  {
    StageProcessId processId = event.getProcess().getId();
    // The payload carries the precondition's boolean outcome, for example
    // {"processId":"p1","result":true}.
    String payload = createProcessIdResultPayload(processId, event.getResult());
    return createAnimateJs("AFTER_PRE_CONDITION", payload);
  }

  /**
   * eventName is placed between double quotes without escaping, which holds because every caller
   * passes a fixed constant. The payload is JSON object text, which is also a valid JavaScript
   * object literal.
   */
  private static String createAnimateJs(String eventName, String payload)
  {
    var jsAction = new StringBuilder();
    jsAction.append(CHECK_CASEMAP_API);
    jsAction.append("window.casemapui.animate(\"");
    jsAction.append(eventName);
    jsAction.append("\", ");
    jsAction.append(payload);
    jsAction.append(");\n ");
    jsAction.append(RETURN_TRUE);
    return jsAction.toString();
  }

  public static String clearAnimation()
  {
    var js = new StringBuilder();
    js.append(CHECK_CASEMAP_API);
    js.append("window.casemapui.clearAnimation();\n ");
    js.append(RETURN_TRUE);
    return js.toString();
  }
  
  private static String createStageIdPayload(String stageId)
  {
    ObjectNode node = mapper.createObjectNode();
    node.put("stageId", stageId);
    return toJsonString(node);
  }

  private static String createProcessIdPayload(StageProcessId processId)
  {
    ObjectNode node = mapper.createObjectNode();
    node.put("processId", processId.getRaw());
    return toJsonString(node);
  }

  private static String createProcessIdResultPayload(StageProcessId processId, boolean result)
  {
    ObjectNode node = mapper.createObjectNode();
    node.put("processId", processId.getRaw());
    node.put("result", result);
    return toJsonString(node);
  }
  
  private static String createProcessIdErrorMessagePayload(StageProcessId processId, String errorMessage)
  {
    ObjectNode node = mapper.createObjectNode();
    node.put("processId", processId.getRaw());
    node.put("errorMessage", errorMessage);
    return toJsonString(node);
  }
  
  /**
   * If serialization fails, an empty object is returned, so the generated call still gets a valid
   * argument instead of the exception reaching the caller.
   */
  private static String toJsonString(ObjectNode node)
  {
    try
    {
      return mapper.writeValueAsString(node);
    }
    catch (JsonProcessingException ex)
    {
      return "{}";
    }
  }
  
}
