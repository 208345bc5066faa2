/*
 * Holds the attribute key strings of process element JSON as constants. The top-level keys are
 * shared across element kinds, and each nested interface groups the keys of one element kind, such
 * as start, mail, REST client or database elements. Interface fields are implicitly public static
 * final, so every key is a compile-time constant and changing a value changes the key that all
 * code using it reads and writes.
 */
package ch.veltavan.ivy.process.schema;

/**
 * Standard key constants of attributes on each model scheme element.
 */
public interface SchemaKey {
  
  String OUTPUT = "output";

  String EXCEPTION_HANDLER = "exceptionHandler";

  String CODE = "code";

  String MAP = "map";

  interface WsProcess {
    
    String AUTH = "wsAuth";
    /**
     * Some constant names differ from their stored strings, such as TYPE for wsTypeName or PERSIST
     * for persistOnStart, so search the JSON by value, not by constant name.
     */
    String TYPE = "wsTypeName";
    String EXCEPTION = "exception";
    
  }

  interface Workflow {

    String TASK = "task";

    String TASKS = "tasks";

    String CASE = "case";

    String PAGE = "page";
    
    String CUSTOM_FIELDS = "customFields";
  }

  interface WebService {
    
    String CLIENT_ID = "clientId";

    String OPERATION = "operation";

    String PROPERTIES = "properties";
    
  }

  interface Start {

    String REQUEST = "request";

    String PERMISSION = "permission";

    String TRIGGERABLE = "triggerable";
    
    String PERSIST = "persistOnStart";

  }

  interface Signal {

    String SIGNAL_CODE = "signalCode";

    String ATTACH_TO_BC = "attachToBusinessCase";

  }
  
  interface Script {

    String SUDO = "sudo";
    
  }
  
  interface RestClient {

    String METHOD = "method";
    
    String TARGET = "target";
    
    String BODY = "body";
    String RESPONSE = "response";
    
    /**
     * These body keys are grouped inside RestClient, apart from its top-level method, target, body
     * and response keys.
     */
    interface Body {
      String FORM = "form";

      String ENTITY = "entity";

      String RAW = "raw";
    }
  }
  
  interface Programmed {
    
    String JAVA_CLASS = "javaClass";

    String USER_CONFIG = "userConfig";

    String LINK = "link";

    String TIMEOUT = "timeout";

    String EVENT_ID = "eventId";
    
  }

  interface Process {
    
    String DATA = "data";
    
    String PERMISSIONS = "permissions";
  }

  interface Mail {
    
    String HEADERS = "headers";

    String MESSAGE = "message";

    String ATTACHMENTS = "attachments";

    String FAIL_MISSING = "failIfMissingAttachments";
    
  }

  interface Error {

    String ERROR_CODE = "errorCode";

    String THROWS = "throws";
  }

  interface Database {

    String QUERY = "query";
  }

  interface Caller {
    
    String DIALOG = "dialog";

    String PROCESS = "processCall";

    String CALL = "call";
  }

  interface Callable {

    String SIGNATURE = "signature";

    String INPUT = "input";

    String RESULT = "result";

    String GUID = "guid";

    String PARAMS = "params";
  }

  interface Cachable {
    String CACHE = "cache";
  }
  
  interface Alternative {
    
    String CONDITIONS = "conditions";
  }
}
