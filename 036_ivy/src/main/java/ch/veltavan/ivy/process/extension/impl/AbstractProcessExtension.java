package ch.veltavan.ivy.process.extension.impl;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.extension.IExtensions;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.IProcessExtension;
import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;

import java.io.StringReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * This class may be used as a base class for all implementations of the {@link IProcessExtension} interface
 * It provides some helper methods to make the implementaion of the various execution methods a little more simple.
 */
public abstract class AbstractProcessExtension implements IProcessExtension
{
  /**
   * Name of the temporary script variable that setProcessDataField uses to pass a Java value into
   * the generated assignment script.
   */
  private static final String VARIABLE_NAME_VALUE = "value";
  
  /**
   * The legacy single string and its lazily parsed cache. The properties cache is null until first
   * read and is reset whenever the string changes.
   */
  private String configuration;
  private Properties properties;
  /**
   * The multi-value form. It is stored independently of the legacy string; setting one never
   * updates or clears the other.
   */
  private ProgramConfig config;

  @Override
  public void abort(IRequestId requestId)
  {
  }
  
  @Override
  @Deprecated(since = "13.2", forRemoval = true)
  public String getAdditionalLogInfo(IRequestId requestId)
  {
     // Throws NullPointerException if requestId is null.
     return requestId.toString();
  }
  
  @Override
  @Deprecated(since = "13.2", forRemoval = true)
  public void release() throws Exception
  {
  }

  @Override
  @Deprecated(since = "11.2", forRemoval = true)
  public void setConfiguration(String configuration)
  {
    this.configuration = configuration;
    // Drop the parsed cache so the next property read parses the new string.
    properties = null;
  }
  
  @Deprecated(since = "11.2", forRemoval = true)
  protected String getConfiguration()
  {
    return configuration;
  }
  
  @Override
  public void setConfiguration(ProgramConfig config)
  {
    this.config = config;
  }
  
  /**
   * Return definition in case more than one property is configured
   * @return the program configuration
   */
  public ProgramConfig getConfig()
  {
    // Null until setConfiguration(ProgramConfig) has been called.
    return this.config;
  }

  @Override
  public void start() throws Exception
  {
  }

  @Override
  public void stop() throws Exception
  {
  }
  
   /**
    * Get the value of a process extension configuration property.
    * 
    * @param name the name of the property to get
    * 
    * @return the value corresponding to the property name, or <code>null</code> if there is no value
    * 
    * @throws IOException if the configuration could not be read
    */
  @Deprecated(forRemoval = true, since = "11.2")
  protected String getConfigurationProperty(String name) throws IOException
  {
     // Parses on first access only. A null or empty configuration yields no entries, so every
     // lookup returns null.
     readConfigurationProperties();
     return properties.getProperty(name);
  }

  /**
   * Retrieves all property names of this implementation as an unmodifiable set.
   * 
   * @return Set of Properties Names
   * 
   * @throws IOException if the configuration could not be read
   */
  @Deprecated(forRemoval = true, since = "11.2")
  protected Set<String> getConfigurationPropertyNames() throws IOException
  {
     // Names are copied as strings, so callers get a snapshot that does not change with the cached
     // Properties.
     Set<String> names = new HashSet<>();
     
     readConfigurationProperties();
     for (Object name : properties.keySet())
     {
        names.add(name.toString());
     }
     
     return Collections.unmodifiableSet(names);
  }
  
  private void readConfigurationProperties() throws IOException
  {
     // Properties is assigned before loading. If load throws, later calls see the partly filled
     // object and do not parse again until setConfiguration(String) resets it.
     if (properties == null)
     {
        properties = new Properties();
        if (configuration != null && configuration.length() > 0)
        {
           // The string is passed as characters to Properties.load, which reads
           // it as a properties file.
           try(StringReader is = new StringReader(configuration))
      	  	  {
             properties.load(is);
      	  	  }
        }
     }
  }

  /**
   * Retrieves the server-extension, which is used to configure and access server-related interfaces.
   * 
   * @param context context within the process extension gets executed
   * @param serverExtensionIdentifier Name of the extension on the server
   */
  protected IServerExtension getServerExtension(IIvyScriptContext context, String serverExtensionIdentifier )
  {
    // Throws IllegalArgumentException when the context has no ivy tuple or ivy.extensions is
    // missing or null.
    IExtensions extensions = getExtensions(context);
    return extensions.getServerExtension(serverExtensionIdentifier);
  }

  /**
   * Retrieves the extensions assigned to the server.
   * Currently, it retrieves this object from the context using the hard coded key <code>extensions</code>!
   * 
   * @param context context within the process extension gets executed
   * @return the extensions object, never returns null on a valid context
   * 
   * @throws IllegalArgumentException if the context does not provide a extensions object.
   */
  protected IExtensions getExtensions(IIvyScriptContext context)
  {
     // Looked up as a field of the ivy tuple, not as a top-level context variable.
     return (IExtensions) getIvyVariable(context, "extensions");
  }

  /**
   * Retrieves the IProcessModelVersionRequest from the script context. 
   * <i><b>Implementation Note </b>Currently, it loads the request from the context using the hard coded key <code>request</code>, thus DON'T change the key.
   * 
   * @param context context within the process extension gets executed
   * @return instance of {@link IProcessModelVersionRequest}
   * 
   * @throws IllegalArgumentException if the context does not provide an ProcessModelVersionRequest.
   */
  protected IProcessModelVersionRequest getRequest(IIvyScriptContext context)
  {
     return (IProcessModelVersionRequest) getIvyVariable(context, "request");
  }
  
  /**
   * Retrieves the {@link IResponse} from the context using the key <code>response</code>.
   * 
   * @param context context within the process extension gets executed
   * @return the instance of {@link IResponse}
   * 
   * @throws IllegalArgumentException if the context does not provide an IResponse instance.
   */
  protected IResponse getResponse(IIvyScriptContext context)
  {
     return (IResponse) getIvyVariable(context, "response");
  }
  
  /**
   * Retrieves the {@link IWorkflowContext} from the context.<br>
   * Currently, it loads the WorkflowContext from the context using the hard coded key <code>wf</code>, thus DON'T change the key.

   * @param context context within the process extension gets executed
   * @return the instance of {@link IWorkflowContext}
   * 
   * @throws IllegalArgumentException if the context does not provide an IWorkflowContext instance.
   */
  protected IWorkflowContext getWf(IIvyScriptContext context)
  {
    return (IWorkflowContext) getIvyVariable(context, "wf");
  }
  
  /**
   * Retrieves the {@link IWorkflowSession} (use this one e.g. to get the session identifier) from the context.<br>
   * Currently, it loads the WorkflowSession from the context using the hard coded key <code>session</code>, thus DON'T change the key.

   * @param context context within the process extension gets executed
   * @return the instance of {@link IWorkflowSession}
   * 
   * @throws IllegalArgumentException if the context does not provide an IWorkflowSession instance.
   */
  protected IWorkflowSession getSession(IIvyScriptContext context)
  {
    return (IWorkflowSession) getIvyVariable(context, "session");
  }

  /**
   * Retrieves the {@link ITask} from the script context.<br>
   * Currently, it loads the Task from the context using the hard coded key <code>task</code>, thus DON'T change the key.

   * @param context context within the process extension gets executed
   * @return the instance of {@link ITask}
   * 
   * @throws IllegalArgumentException if the context does not provide an ITask instance.
   */
  protected ITask getTask(IIvyScriptContext context)
  {
     return (ITask) getIvyVariable(context, "task");
  }
  
  /**
   * Retrieves the {@link ICase} from the script context.<br>
   * Currently, it loads the Case from the context using the hard coded key <code>case</code>, thus DON'T change the key.

   * @param context context within the process extension gets executed
   * @return the instance of {@link ICase}
   * 
   * @throws IllegalArgumentException if the context does not provide an ICase instance.
   */
  protected ICase getCase(IIvyScriptContext context)
  {
     return (ICase) getIvyVariable(context, "case");
  }

  /**
   * Retrieves the content management system instance from the script context. Use this object to access the CMS of your work context. <br>
   * Currently, it loads the <code>cms</code> object from the context using the hard coded name <code>cms</code>, thus DON'T change the key.
   * 
   * @param context context within the process extension gets executed
   * @return the instance of {@link IContentManagementSystem}
   * 
   * @throws IllegalArgumentException if the context does not provide an IContentManagementSystem object.
   */ 
  protected IContentManagementSystem getContentManagementSystem(IIvyScriptContext context)
  {
     return (IContentManagementSystem) getIvyVariable(context, "cms");
  }
  
  /**
   * Retrieves the Logger from the context using the key <code>log</code>.
   * 
   * @param context context within the process extension gets executed
   * @return the instance of {@link Logger}
   * 
   * @throws IllegalArgumentException if the context does not provide Logger instancce.
   */
  protected Logger getLog(IIvyScriptContext context)
  {
     return (Logger) getIvyVariable(context, "log");
  }
  
  /**
   * Executes the given scripting with ivy's script engine.
   * 
   * @param context context within the process extension gets executed
   * @param script script for ivy's script engine
   * @return result of the execution
   * @throws IvyScriptException exception during the execution
   */
  protected Object executeIvyScript(IIvyScriptContext context, String script) throws IvyScriptException
  {
    // The script runs in a new inner context built on the caller's. The engine and aborter are
    // still resolved from the caller's context.
    IIvyScriptContext myContext = IvyScriptContextFactory.createIvyScriptContext(context);
    return getIvyScriptEngine(context).execute(script, myContext, getIvyScriptAborter(context));
  }
  
  private IIvyScriptAborter getIvyScriptAborter(IIvyScriptContext context)
  {
    // Read as a top-level context variable, not from the ivy tuple. If it is missing, execution
    // fails before the script starts.
    IIvyScriptAborter aborter = (IIvyScriptAborter) context.getObjectOrNull("aborter");
    if (aborter == null)
    {
      throw new IllegalArgumentException("Context does not contain variable aborter");
    }
    return aborter;
  }
  
  private IIvyScriptEngine getIvyScriptEngine(IIvyScriptContext context)
  {
    // This reads the top-level "request" variable, while getRequest reads ivy.request; a context
    // must provide both for script helpers to work.
    IProcessModelVersionRequest processRequest = (IProcessModelVersionRequest) context.getObjectOrNull("request");
    if (processRequest == null)
    {
      throw new IllegalArgumentException("Context does not contain variable request");
    }
    // The engine is resolved with system rights, so the lookup does not depend on the current
    // session user's permissions.
    return Sudo.get(() -> IvyScriptEngineMapper.from(processRequest.project()));
  }

  /**
   * Executes a given {@link Callable} as a system user.
   * 
   * @param <T> the result type of {@link Callable}
   * @param callable that should be executed
   * @return result of the execute method of given {@link Callable}
   * @throws Exception if it cannot execute the {@link Callable}
   * 
   * @deprecated please use {@link ch.veltavan.ivy.security.exec.Sudo#call(Callable)}
   */
  @Deprecated(since = "11.1", forRemoval = true)
  protected <T> T executeAsSystem(Callable<T> callable) throws Exception
  {
    // Exceptions thrown by the callable pass through unchanged.
    return Sudo.call(callable);
  }
  
  /**
   * Parses the given scripting with ivy's script engine.
   * 
   * @param context context within the process extension gets executed
   * @param script for ivy's script engine
   * @param returnTypeName name of the expected return type
   * @return parsed script to execute it with {@link #executeIvyScript(IIvyScriptContext, IIvyScriptInstruction)} multiple times
   * @throws IvyScriptException if the script could not be parsed
   */
  protected IIvyScriptInstruction parseIvyScript(IIvyScriptContext context, String script, String returnTypeName) throws IvyScriptException, PersistencyException
  {
    // A null returnTypeName leaves clazz null, so the script is parsed without an expected return
    // type.
    IIvyClass<?> clazz = null;
    IIvyScriptEngine engine = getIvyScriptEngine(context);
    if (returnTypeName != null)
    {
      clazz = engine.getClassRepository().getIvyClassForName(returnTypeName);
    }
    // Parsed against the given context. The returned instruction can be run many times through
    // executeIvyScript(context, instruction).
    return engine.parse(script, context, clazz);
  }
  
  /**
   * Executes an already parsed script with ivy's script engine
   * 
   * @param context context within the process extension gets executed
   * @param instruction already parsed script
   * @return result of the execution
   * @throws IvyScriptException exception during the execution
   */
  protected Object executeIvyScript(IIvyScriptContext context, IIvyScriptInstruction instruction) throws IvyScriptException, PersistencyException
  {
    // Each execution gets a fresh inner context, so repeated runs do not share script-declared
    // variables through it.
    IIvyScriptContext myContext = createOwnContext(context);
    return getIvyScriptEngine(context).execute(instruction, myContext, getIvyScriptAborter(context));
  }
  
  private Object getIvyVariable(IIvyScriptContext context, String variableName)
  {
    Object var;
    try
    {
      // Both an unknown field and a present but null value become IllegalArgumentException, so
      // callers of this method never receive null.
      var = getIvy(context).get(variableName);
    }
    catch (NoSuchFieldException ex)
    {
      throw new IllegalArgumentException("Context does not contain ivy."+variableName+" variable");
    }
    if (var == null)
    {
      throw new IllegalArgumentException("Variable ivy."+variableName+" must not be null");
    }
    return var;    
  }

  private Tuple getIvy(IIvyScriptContext context)
  {
    // All ivy.* helpers depend on this top-level "ivy" tuple.
    Tuple tuple = (Tuple) context.getObjectOrNull("ivy");
    if (tuple == null)
    {
      throw new IllegalArgumentException("Context does not contain ivy variable");
    }
    return tuple;
  }
  
  /**
   * Sets the value of the variable to the script context
   * 
   * @param context context within the process extension gets executed
   * @param variableName name of new or existing variable created in the context
   * @param value value of the variable
   * @throws IvyScriptException if context could not be set
   */
  protected void setVariableValue(IIvyScriptContext context, String variableName, Object value) throws IvyScriptException
  {
    context.setObject(variableName, value);
  }
  
  /**
   * Sets the value of the process data field
   * 
   * @param context context within the process extension gets executed
   * @param processDataField name of new or existing process data field
   * @param value value of the process data field
   * @throws IvyScriptException if process data field could not be set
   */
  protected void setProcessDataField(IIvyScriptContext context, String processDataField, Object value) throws IvyScriptException
  {
    // Null, empty and whitespace-only names are rejected.
    if(processDataField == null || processDataField.trim().length() == 0)
    {
      throw new IllegalArgumentException("Parameter processDataField must not be null or empty");
    }
    // Bare names get the process data prefix. For example, "customer.id" becomes "in.customer.id",
    // while "in.customer.id" is left as is.
    if (!processDataField.startsWith("in."))
    {
      processDataField = "in." + processDataField;
    }
    
    // The temporary variable is declared in an inner context, so it neither leaks into nor
    // collides with the caller's variables.
    IIvyScriptContext myContext = createOwnContext(context);
    if (value != null)
    {
      // Declared with the generic object class so that a value of any type can be bound.
      myContext.declareVariable(VARIABLE_NAME_VALUE, getIvyScriptEngine(context).getClassRepository().getObjectClass());
      myContext.setObject(VARIABLE_NAME_VALUE, value);
      // For the field "amount", this runs the script "in.amount=value;".
      executeIvyScript(myContext, processDataField + "=" + VARIABLE_NAME_VALUE + ";");
    }
    else
    {
      // Null is written as a literal, so no temporary variable is needed.
      executeIvyScript(myContext, processDataField + "=null;");
    }
  }

  /**
   * Gets the value of the process data field
   * 
   * @param context context within the process extension gets executed
   * @param processDataField name of existing process data field
   * @return value of the process data
   * @throws IvyScriptException if process data field could not be found
   */
  protected Object getProcessDataField(IIvyScriptContext context, String processDataField) throws IvyScriptException
  {
    if(processDataField == null || processDataField.trim().length() == 0)
    {
      throw new IllegalArgumentException("Parameter processDataField must not be null or empty");
    }
    if (!processDataField.startsWith("in."))
    {
      processDataField = "in." + processDataField;
    }
    
    // For the field "name", this evaluates "in.name;", and the script result is the field value.
    return executeIvyScript(context, processDataField + ";");
  }

  /**
   * Declares a new variable to script context
   * 
   * @param context context within the process extension gets executed
   * @param variableName name of new variable created in the context
   * @param variableTypeName type name of the variable
   * @throws IvyScriptVariableAlreadyDeclaredException if variable already exists
   */
  protected void declareVariable(IIvyScriptContext context, String variableName, String variableTypeName) throws IvyScriptVariableAlreadyDeclaredException
  {
    // The type name is resolved through the class repository of the request's project.
    IIvyClass<?> iClass = getIvyScriptEngine(context).getClassRepository().getIvyClassForName(variableTypeName);
    // Declared directly in the given context, not an inner one, so the variable stays visible to
    // later scripts run with this context.
    context.declareVariable(variableName, iClass);
  }
  
  /**
   * Declares and sets the value of a new variable
   * 
   * @param context context within the process extension gets executed
   * @param variableName name of new variable created in the context
   * @param variableTypeName type name of the variable
   * @param value value of the variable
   * @throws IvyScriptException if variable already exists or variable value could not be set
   */
  protected void declareAndInitializeVariable(IIvyScriptContext context, String variableName, String variableTypeName, Object value) throws IvyScriptException
  {
    // Declaration comes first; if it throws because the name exists, no value is set.
    declareVariable(context, variableName, variableTypeName);
    setVariableValue(context, variableName, value);
  }
  
  /**
   * Create a context to be passed to IvyScriptEngine method calls.
   * 
   * @param outerContext the outer context within the execution
   * @return the newly created inner context
   */
  protected IIvyScriptContext createOwnContext(IIvyScriptContext outerContext)
  {
    return IvyScriptContextFactory.createIvyScriptContext(outerContext);
  }
  
  /**
   * Expand macros within the template with the provided context.
   * 
   * @param context context within the process extension gets executed
   * @param template the template which may contains zero or more macros.
   * @return The input <code>template</code> with all macros expanded
   * @throws RuntimeException Forward all errors within the expansion process as a runtimeException.
   */
  protected final String expandMacros(IIvyScriptContext context, String template)
  {
    // Macros are evaluated with the engine of the request's project. Any failure is rethrown as a
    // RuntimeException that carries the template text.
    IMacroExpander expander = IMacroExpanderManager.instance().getMacroExpanderInstance();
    try
    {
      return expander.expandMacros(template, context, getIvyScriptEngine(context));
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to expand macro " + template, ex);
    }
  }
  
  /**
   * Returns the raw process id of the currently executed process element.
   * 
   * @return raw pid of the current process element
   */
  protected String getProcessElementIdentifier()
  {
     return IProcessElement.current().getId().getRawPid();
  }
  
}
