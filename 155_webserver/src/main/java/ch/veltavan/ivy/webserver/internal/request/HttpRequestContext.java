/*
 * Caches beans derived from one servlet request as request attributes keyed by the bean's class
 * name, so each bean is built at most once per request. A static registry maps a target class to a
 * source class and a function; when a bean is missing, get looks up its source bean the same way,
 * applies the function and stores the result. The constructor stores the request and response
 * themselves, which gives every chain a starting point. The path, query and form accessors rely on
 * the three mappings registered at class load.
 */
package ch.veltavan.ivy.webserver.internal.request;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * The request context gives access to the {@link HttpServletRequest}  and {@link HttpServletResponse}
 * of the current request.
 * Additionally beans derived from the request are stored as request attributes. Thus they can
 * directly be read from the request instead of parsing them again.
 */
public class HttpRequestContext
{
  private static final String MULTIPART_FORM_DATA = "multipart/form-data";
  /**
   * Keyed by target class, so each target has at most one mapping and a later registration for the
   * same class replaces the earlier one. The map is static and shared by every context.
   */
  private static final Map<Class<?>, Mapping<?,?>> MAPPINGS = new HashMap<>();

  private final HttpServletRequest request;
  private final HttpServletResponse response;

  static
  {
    // All three beans are built from HttpServletRequest. The multipart parameters are not
    // registered because they need an upload directory, so queryAndMultiPartForm creates them with
    // getOrCreate instead.
    registerMapping(HttpServletRequest.class, RequestPath.class, RequestPath.MAPPER);
    registerMapping(HttpServletRequest.class, QueryRequestParameters.class, QueryRequestParameters.MAPPER);
    registerMapping(HttpServletRequest.class, QueryAndFormRequestParameters.class, QueryAndFormRequestParameters.MAPPER);
  }

  public static HttpRequestContext forRequestResponse(HttpServletRequest request, HttpServletResponse response)
  {
    return new HttpRequestContext(request, response);
  }

  private HttpRequestContext(HttpServletRequest request, HttpServletResponse response)
  {
    this.request = request;
    this.response = response;
    // Storing the request under its own class name lets get resolve mappings whose source is
    // HttpServletRequest. Without it every registered chain would end empty.
    this.set(HttpServletRequest.class, request);
    this.set(HttpServletResponse.class, response);
  }

  public HttpServletRequest request()
  {
    return this.request;
  }

  public HttpServletResponse response()
  {
    return this.response;
  }

  public RequestPath path()
  {
    // Optional.get throws NoSuchElementException if the mapping yields nothing, which can happen
    // only if the mapper returns null.
    return get(RequestPath.class).get();
  }

  public RequestParameters query()
  {
    return get(QueryRequestParameters.class).get();
  }

  public RequestParameters queryAndForm()
  {
    return get(QueryAndFormRequestParameters.class).get();
  }

  public RequestParameters queryAndMultiPartForm(File fileUploadDirectory)
  {
    // The first call parses the request and caches the result. Later calls return the cached bean
    // even when they pass a different upload directory.
    return getOrCreate(QueryAndMultiPartFormRequestParameters.class,
            () -> QueryAndMultiPartFormRequestParameters.create(request(), fileUploadDirectory));
  }

  public boolean isMultipartFormData()
  {
    String contentType = request().getContentType();
    // Uses startsWith because the header carries parameters, for example "multipart/form-data;
    // boundary=abc".
    if ((contentType != null) && contentType.startsWith(MULTIPART_FORM_DATA))
    {
      return true;
    }
    return false;
  }

  public <T> T getOrNull(Class<T> beanClass)
  {
    return get(beanClass).orElse(null);
  }

  @SuppressWarnings("unchecked")
  public <T> Optional<T> get(Class<T> beanClass)
  {
    T value = (T)request.getAttribute(beanClass.getName());
    if (value != null)
    {
      return Optional.of(value);
    }
    // The cast matches the types fixed by registerMapping, which pairs Class<F> with Function<F,
    // T>.
    Mapping<Object, T> mapping = (Mapping<Object, T>) MAPPINGS.get(beanClass);
    if (mapping == null)
    {
      return Optional.empty();
    }
    // For example, get(RequestPath.class) finds no attribute, takes the mapping from
    // HttpServletRequest, recurses and finds the request attribute, applies the mapper, then
    // caches the result so the next call returns at the attribute lookup. If the function returns
    // null, map yields empty and nothing is stored.
    return get(mapping.fromClass)
            .map(mapping.mappingFunction)
            .map(newValue -> set(beanClass, newValue));
  }

  public <T> T getOrThrow(Class<T> beanClass)  throws RequestException
  {
    return get(beanClass).orElseThrow(() ->
            RequestExceptionBuilder.internalServerError()
              .message("Bean '${beanClass}' not found on request. Filter missing?")
              .messageContentPath("BeanNotFound")
              .replace("beanClass", beanClass)
              .build());
  }

  public <T> T getOrCreate(Class<T> beanClass, Supplier<T> supplier)
  {
    // orElseGet runs the supplier only when the bean is neither cached nor derivable through a
    // mapping.
    return get(beanClass).orElseGet(() -> createAndSet(beanClass, supplier));
  }

  private <T> T createAndSet(Class<T> beanClass, Supplier<T> supplier)
  {
    T bean = supplier.get();
    set(beanClass, bean);
    return bean;
  }

  public <T> T set(Class<T> beanClass, T bean)
  {
    // Returning the bean lets set be used directly inside the Optional.map chain in get.
    request.setAttribute(beanClass.getName(), bean);
    return bean;
  }

  public void remove(Class<RequestPath> beanClass)
  {
    request.removeAttribute(beanClass.getName());
  }

  public static <F, T> void registerMapping(Class<F> from, Class<T> to, Function<F, T> mappingFunction)
  {
    MAPPINGS.put(to, new Mapping<>(from, mappingFunction));
  }

  @Override
  public String toString()
  {
    // Produces text such as "GET /app/user?id=1". The question mark and query are appended only
    // when the query string is not blank.
    StringBuilder builder = new StringBuilder();
    builder.append(request.getMethod());
    builder.append(' ');
    builder.append(request.getServletPath());
    builder.append(request.getPathInfo());
    if(StringUtils.isNotBlank(request.getQueryString()))
    {
      builder.append('?');
      builder.append(request.getQueryString());
    }
    return builder.toString();
  }

  private static final class Mapping<F,T>
  {
    private final Class<F> fromClass;
    private final Function<F, T> mappingFunction;

    public Mapping(Class<F> baseBeanClass, Function<F, T> mappingFunction)
    {
      this.fromClass = baseBeanClass;
      this.mappingFunction = mappingFunction;
    }
  }
}
