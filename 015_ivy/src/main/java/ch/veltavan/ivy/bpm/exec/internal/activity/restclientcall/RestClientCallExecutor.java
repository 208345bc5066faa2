/*
 * Runs a REST client call activity. It looks up the configured client by id and builds a WebTarget
 * from the path, template parameters, query parameters and properties, each evaluated as IvyScript
 * against the process input. In JAX-RS mode a script performs the request itself with that target.
 * Otherwise the executor sends a request with scripted headers and body, checks the status and
 * runs a response script that produces the output data. Failures become BpmErrors through
 * RestClientCallErrorFactory unless the client error is set to ignored. An OAuth2 redirect
 * suspends the activity, and resume reruns the whole call.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.restclientcall;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IResumableActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.IgnoredErrorCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.rest.client.internal.ExternalRestWebService;
import ch.veltavan.ivy.rest.client.internal.ExternalRestWebServiceCall;
import ch.veltavan.ivy.rest.client.internal.RestWebServiceApplicationContext;
import ch.veltavan.ivy.rest.client.internal.oauth2.RedirectToIdentityProvider;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.log.Logger;

import com.google.inject.Injector;

import jakarta.inject.Inject;

import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.glassfish.jersey.message.internal.HeaderUtils;

class RestClientCallExecutor implements IResumableActivityExecutor<RestClientCallExecutorConfig>
{
  @Inject
  private Injector injector;
  @Inject
  private RestWebServiceApplicationContext applicationContext;
  @Inject
  private IIvyScriptClassRepository classRepo;

  /**
   * Every exception from lookup, request or scripts ends up here, including BpmErrors rethrown by
   * the inner execute.
   */
  @Override
  public IResumableActivityExecutor.Result execute(ResumableExecutionContext<RestClientCallExecutorConfig> context) throws BpmError
  {
    ExternalRestWebServiceCall restServiceCall = null;
    try
    {
      restServiceCall = getRestServiceCall(context.getConfig().target.getClientId());
      if (restServiceCall == null)
      {
        // Without a configured client id, no request is made and the input passes through
        // unchanged.
        return Result.proceed(context.getIn());
      }
      return execute(restServiceCall, context);
    }
    catch (Exception ex)
    {
      // With an ignored client error code, any failure, even an unknown client id, lets the
      // process continue with its unchanged input.
      if (context.getConfig().clientError instanceof IgnoredErrorCode)
      {
        return Result.proceed(context.getIn());
      }
      // restServiceCall is still null here if the lookup threw. The factory then fills the
      // attributes with empty values.
      var errorFactory = new RestClientCallErrorFactory(restServiceCall, context.getConfig());
      throw errorFactory.handle(ex);
    }
  }

  @Override
  public ResumeData resume(RestClientCallExecutorConfig config, IBpmnExecutionContext context) throws BpmError
  {
    // Restores the process data and call stack saved when the redirect suspended the activity,
    // then runs the complete call again.
    ResumeData resumeData = RedirectToIdentityProvider.resume(context);
    var cntx = new ResumableExecutionContext<>(config, resumeData.getProcessData(), resumeData.getCallStack(), context);
    var result = execute(cntx);
    // The resume result must carry output data. A further suspension cannot be expressed as
    // ResumeData, so it fails.
    if (result.isSuspended())
    {
      throw new IllegalStateException("Should not happen");
    }
    return new ResumeData(result.out(), resumeData.getCallStack());
  }

  private Result execute(ExternalRestWebServiceCall restServiceCall, ResumableExecutionContext<RestClientCallExecutorConfig> context) throws Exception
  {
    try
    {
      final RestClientCallExecutorConfig config = context.getConfig();
      final Object in = context.getIn();
      var client = getWebTarget(restServiceCall, config.target, in);
      // In JAX-RS mode the script receives the target as "client". Headers, body, status check and
      // response script are all skipped.
      if (config.httpMethod == RestClientCall.HttpMethod.JAX_RS)
      {
        CompositeObject out = executeJaxRsScript(config, in, client);
        return Result.proceed(out);
      }
      Invocation.Builder request = client.request();
      request = applyHeaders(config, in, request);
      // The entity is null for methods that carry no payload. The response stays open until the
      // response script has run and is closed by try-with-resources afterwards.
      try (var response = request.method(config.httpMethod.name(), createRequestEntity(config, in)))
      {
        // The status is checked before the entity is read. A failing status throws, so the
        // response script never runs.
        checkStatus(response, config);
        CompositeObject out = executeResponseScript(response, config, in);
        return Result.proceed(out);
      }
    }
    catch (Exception ex)
    {
      // An OAuth2 redirect is checked before error reporting, so it is not reported as a failed
      // call.
      BpmError oAuth2RedirectError = RedirectToIdentityProvider.getOAuth2RedirectError(ex);
      if (oAuth2RedirectError != null)
      {
        RedirectToIdentityProvider.redirect(oAuth2RedirectError, context);
        return Result.SUSPEND_EXECUTION;
      }
      else
      {
        // Reported on the call object, then rethrown so the outer execute can map it to a
        // BpmError.
        restServiceCall.reportError(ex);
        throw ex;
      }
    }
  }

  private Invocation.Builder applyHeaders(RestClientCallExecutorConfig config, Object in, Invocation.Builder request)
  {
    for (var header : config.target.getHeaders())
    {
      // Headers with a blank value are not sent at all.
      if (StringUtils.isBlank(header.getRightSide()))
      {
        continue;
      }
      // Accept is the only header whose value is sent literally. Every other header value is
      // evaluated as an IvyScript expression against the input.
      if ("Accept".equals(header.getLeftSide()))
      {
        request = request.header(header.getLeftSide(), header.getRightSide());
        continue;
      }
      Object value = execute(new IvyScriptCode(header.getRightSide()), in)
              .getResultAs(Object.class);
      request = request.header(header.getLeftSide(), value);
    }
    return request;
  }

  private CompositeObject executeResponseScript(Response response, RestClientCallExecutorConfig config, final Object in) throws Exception
  {
    var responseScriptExecutor = newScriptExecutor()
            .forScript(config.responseScript)
            .withValueForInVariable(in)
            .withValueForVariable(response, "response");
    // The result variable is set only when a return type is configured and the entity read is not
    // null.
    var result = readResponseEntity(response, config.returnType);
    if (result != null)
    {
      responseScriptExecutor = responseScriptExecutor.withValueForResultVariable(result);
    }
    return responseScriptExecutor.execute().getValueOfOutVariable();
  }

  private CompositeObject executeJaxRsScript(RestClientCallExecutorConfig config, final Object in, WebTarget client)
  {
    // While the script runs, Jersey's HeaderUtils log output is forwarded to the REST runtime log.
    // The appender is removed in finally so it does not pile up across calls.
    var headerLog = Logger.getLogger(HeaderUtils.class.getName());
    var rtLogForwarder = new RuntimeLogForwarder();
    try
    {
      headerLog.addAppender(rtLogForwarder);
      return newScriptExecutor()
              .forScript(config.jaxRsScript)
              .withValueForInVariable(in)
              .withValueForVariable(client, "client")
              .execute().getValueOfOutVariable();
    }
    catch (Exception ex)
    {
      // Any script failure, including a BpmError thrown by the script, is rewrapped under the
      // generic REST client error code with the failure as its cause.
      throw BpmError.create(ErrorCode.IVY_ERROR_REST_CLIENT.getRawCode())
              .withCause(ex)
              .build();
    }
    finally
    {
      headerLog.removeAppender(rtLogForwarder);
    }
  }

  private final class RuntimeLogForwarder extends AppenderSkeleton
  {
    private RuntimeLogForwarder()
    {
      // The true argument marks the appender as active at construction.
      super(true);
      this.setName(RuntimeLogForwarder.class.getSimpleName());
    }

    @Override
    public boolean requiresLayout()
    {
      return false;
    }

    @Override
    public void close()
    {
    }

    @Override
    protected void append(LoggingEvent event)
    {
      // Level and message are passed through unchanged to the process model's REST client runtime
      // log.
      getRestRuntimeLog().log(event.getLevel(), event.getMessage());
    }
  }

  private Entity<?> createRequestEntity(RestClientCallExecutorConfig config, Object in)
  {
    // Methods outside the payload set get no body, so the body script is not evaluated for them.
    if (!RestClientCall.HttpMethod.inPayload().contains(config.httpMethod))
    {
      return null;
    }

    Entity<?> entity;
    switch (config.bodyType)
    {
      case ENTITY:
        // ENTITY: the body script assigns the param variable, whose value is serialized according
        // to the configured media type.
        Object value = execute(config.bodyScript, in).getValueOfParamVariable();
        entity = Entity.entity(value, config.mediaType);
        break;
      case FORM:
        @SuppressWarnings("unchecked")
        MultivaluedMap<String, Object> form = (MultivaluedMap<String, Object>)execute(config.bodyScript, in)
        .getValueOfVariableName("form");
        entity = FormEntityFactory.toFormEntity(form, config.mediaType, this::getRestRuntimeLog);
        break;
      case RAW:
      default:
        // RAW, and any other body type: the body script is expanded as a macro into a string sent
        // as is.
        String rawBody = expand(config.bodyScript, in);
        entity = Entity.entity(rawBody, config.mediaType);
        break;
    }
    return entity;
  }

  private Object readResponseEntity(final Response response, QualifiedType returnType) throws ClassNotFoundException
  {
    // With no return type the entity is not read, so the response script can read it itself.
    if (returnType.isEmpty())
    {
      return null;
    }
    
    var ivyClass = classRepo.getIvyClassForName(returnType.getRawType());
    if (!returnType.isGeneric())
    {
     return response.readEntity(ivyClass.getJavaClass());
    }
    
    // For a generic type such as a list of a data class, the loader builds the full parameterized
    // Java type, and GenericType keeps it for deserialization.
    var genericType = new QualifiedTypeLoader(classRepo).load(returnType);
    return response.readEntity(new GenericType(genericType));
  }

  private WebTarget getWebTarget(ExternalRestWebServiceCall restServiceCall, RestTarget target, Object in)
  {
    if (restServiceCall == null)
    {
      return null;
    }
    WebTarget client = restServiceCall.getWebTarget();
    if (StringUtils.isNotBlank(target.getPath()))
    {
      client = client.path(target.getPath());
    }

    // explicit defined via settings ...
    for (var template : target.getTemplateParams())
    {
      // Template parameters without an assignment are skipped. They can still be resolved from the
      // call's own path templates below.
      if (template.hasAssignment())
      {
        Object value = execute(new IvyScriptCode(template.getRightSide()), in).getResultAs(Object.class);
        client = client.resolveTemplate(template.getLeftSide(), value);
      }
    }
    // ... as well as templates defined by a service call
    client = client.resolveTemplates(restServiceCall.getPathTemplates());

    // Each query value is evaluated as a script. A collection is joined with commas after dropping
    // nulls: a list of 1, null and 3 is sent as "1,3".
    for (var param : target.getQueryParams())
    {
      Object value = execute(new IvyScriptCode(param.getRightSide()), in).getResultAs(Object.class);
      if (value instanceof Collection)
      {
        Collection<?> collection = (Collection<?>) value;
        value = collection.stream()
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining(","));
      }
      client = client.queryParam(param.getLeftSide(), value);
    }

    // Properties are set on the target's configuration, not sent as request parameters.
    for (var property : target.getProperties())
    {
      Object value = execute(new IvyScriptCode(property.getRightSide()), in).getResultAs(Object.class);
      client = client.property(property.getLeftSide(), value);
    }
    return client;
  }

  private IvyScriptResult execute(IvyScriptCode expression, Object in)
  {
    return newScriptExecutor()
            .forScript(expression)
            .withValueForInVariable(in)
            .execute();
  }

  private String expand(IvyScriptCode macro, Object in)
  {
    return newScriptExecutor()
            .withValueForInVariable(in)
            .forMacro(macro)
            .execute()
            .getResultAs(String.class);
  }

  private ExternalRestWebServiceCall getRestServiceCall(UUID clientId)
  {
    if (clientId == null)
    {
      return null;
    }
    // An id with no registered service throws. The outer execute then maps this to the client
    // error, or ignores it if that error is ignored.
    ExternalRestWebService restService = applicationContext.getRestWebService(clientId);
    if (restService == null)
    {
      throw new NoSuchElementException("RestClient with identifier '"+clientId+"' not found");
    }
    return restService.createCall();
  }

  private void checkStatus(Response response, RestClientCallExecutorConfig config)
  {
    // With an ignored status error, every status is accepted and passed to the response script.
    if (config.statusError instanceof IgnoredErrorCode)
    {
      return;
    }
    // Only 200 to 299 pass. For example, 204 is accepted while 301 or 404 raise the status error.
    boolean statusFamily2XX = response.getStatus() >= 200 && response.getStatus() < 300;
    if (!statusFamily2XX)
    {
      // The error has only its code here. The client attributes are added later when the outer
      // execute's error factory rebuilds it.
      throw BpmError.create(config.statusError.getRawCode()).build();
    }
  }

  private BpmIvyScriptExecutor newScriptExecutor()
  {
    // A script executor is obtained from the injector on every call, so each evaluation is
    // configured through its own builder chain.
    return injector.getInstance(BpmIvyScriptExecutor.class);
  }

  private Logger getRestRuntimeLog()
  {
    // The log comes from the process model version provided by the injector, in its REST client
    // category.
    var pmv = injector.getInstance(IProcessModelVersion.class);
    return pmv.getRuntimeLog(RuntimeLogCategory.REST_CLIENT);
  }

}
