/*
 * Gives read and search access to an LDAP directory through one LdapContext, which is fetched from
 * the provider on first use and kept for later calls. Each public operation goes through
 * executeWithDuration, which times it for debug logging and delegates to execute. execute retries
 * on connection failures: it drops the cached context so the next attempt binds anew, and it
 * doubles the wait each time. Every attempt runs inside an SSL context built from LdapSslSettings.
 * Searches are fetched page by page with a PageCookie, and attribute reads and page requests are
 * each traced in a span.
 */
package ch.veltavan.ivy.security.identity.jndi.dircontext;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.identity.jndi.JndiSecuritySystemConfig;
import ch.veltavan.ivy.security.identity.jndi.trace.LdapSpan;
import ch.veltavan.ivy.ssl.restricted.SslConfig;
import ch.veltavan.ivy.ssl.restricted.SslConfigContext;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiUtil;
import ch.veltavan.naming.LdapContextProvider;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.naming.CommunicationException;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

public class LazyBindingDirContextAccess implements IDirContextAccess
{
  private static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.security.ldap.api");

  /**
   * Placeholder {0} receives the number of failed attempts so far, and {1} the wait in
   * milliseconds before the next one.
   */
  private static final String COMMUNICATION_ERROR = "LDAP communication error occured. Tried to execute this operation {0} times. Will retry execution in {1} ms.";

  private final LdapContextProvider jndiContextProvider;
  private final IAttributeReader attributeReader;
  /**
   * Number of retries after the first attempt; with 2, an operation runs at most three times.
   */
  private final int retryCount;
  private final int startDelay;
  private final int pageSize;
  private final JndiSecuritySystemConfig config;
  /**
   * Cached connection, null until first use and again after a connection failure; it is the only
   * mutable field here and is shared by all operations of this instance.
   */
  private LdapContext context;

  /**
   * Retry and page settings are copied from the configuration once here, so this instance keeps
   * the values read at construction.
   */
  public LazyBindingDirContextAccess(LdapContextProvider jndiContextProvider,
          JndiSecuritySystemConfig config, IAttributeReader attributeReader)
  {
    this.jndiContextProvider = jndiContextProvider;
    this.attributeReader = attributeReader;
    this.config = config;
    this.retryCount = config.getConnectionRetryCount();
    this.startDelay = config.getConnectionRetryDelay();
    this.pageSize = config.getPageSize();
  }

  @Override
  public List<Object> readJndiAttribute(Name referenceName, String attributeName) throws NamingException
  {
    LOGGER.debug("Reading LDAP attribute ''{0}'' from ''{1}''", attributeName, referenceName);
    // The description supplier is evaluated only when debug logging is on, and the result is
    // turned into text such as value 'x' or 3 values.
    return executeWithDuration(() -> "Read LDAP attribute '" + attributeName + "'",
            dirContext -> readAttribute(referenceName, attributeName, dirContext),
            LazyBindingDirContextAccess::toDebugString);
  }

  private List<Object> readAttribute(Name referenceName, String attributeName, LdapContext dirContext) throws NamingException
  {
    // Each read attempt gets its own span; a failure is recorded on it and rethrown unchanged so
    // execute can decide whether to retry.
    try (var span = Span.openNoAgent(() -> new ReadAttrSpan(referenceName, attributeName)))
    {
      try
      {
        return attributeReader.readAttribute(dirContext, referenceName, attributeName);
      }
      catch (NamingException ex)
      {
        span.error(ex);
        throw ex;
      }
    }
  }

  /**
   * Keeps debug output short: an empty list gives empty, one value gives value 'a', and three
   * values give 3 values.
   */
  private static String toDebugString(List<Object> values)
  {
    if (values.isEmpty())
    {
      return "empty";
    }
    StringBuilder builder = new StringBuilder();
    if (values.size() == 1)
    {
      builder.append("value '").append(values.get(0)).append('\'');
    }
    else
    {
      builder.append(values.size()).append(" values");
    }
    return builder.toString();
  }

  @Override
  public Set<LdapName> readJndiAttributeAsNames(Name referenceName, String attributeName) throws NamingException
  {
    List<Object> values = readJndiAttribute(referenceName, attributeName);
    return IDirContextAccess.toNames(values);
  }
  
  @Override
  public List<SearchResult> search(Name name, String filter, SearchControls searchControls) throws NamingException
  {
    // A retry reruns the whole paged search, because the lambda builds a fresh result list and
    // PageCookie on each attempt, so partial pages from a failed attempt are discarded.
    return executeWithDuration(() -> "Searching LDAP objects with name '" + name + "'",
            dirContext -> search(dirContext, name, filter, searchControls),
            LazyBindingDirContextAccess::toDebugResultString);
  }

  private static String toDebugResultString(List<SearchResult> result)
  {
    if (result.isEmpty())
    {
      return "no objects";
    }
    if (result.size() == 1)
    {
      return "object '" + result.get(0).getNameInNamespace() + "'";
    }
    return result.size() + " objects";
  }
  
  /**
   * Collects all pages into one list; the do-while always runs at least one search, and that is
   * the only search when the scope is a single object. Closing the PageCookie removes the paging
   * request control from the shared context even when a page throws.
   */
  private List<SearchResult> search(LdapContext dirContext, Name name, String filter, SearchControls searchControls) throws NamingException
  {
    var result = new ArrayList<SearchResult>();
    try(var pageCookie = new PageCookie(dirContext, searchControls, pageSize))
    {
      do
      {
        var pagedResult = search(dirContext, name, filter, searchControls, pageCookie);
        result.addAll(pagedResult);
      }
      while (pageCookie.morePagesAvailable());
    }
    return result;
  }
  
  private List<SearchResult> search(LdapContext dirContext, Name name, String filter, SearchControls searchControls, PageCookie pageCookie) throws NamingException
  {
    // Request controls must be set on the context before the search, since the context sends them
    // with its following requests.
    pageCookie.setRequestControls();
    var result = new ArrayList<SearchResult>();
    LOGGER.debug("Searching LDAP objects with name ''{0}'' and filter ''{1}'' ({2})", name, filter, pageCookie);
    try (var span = Span.openNoAgent(() -> new SearchSpan(name, filter, searchControls, pageCookie)))
    {
      NamingEnumeration<SearchResult> ne = dirContext.search(name, filter, searchControls);
      try
      {
        while (ne.hasMore())
        {
          result.add(ne.next());
        }
      }
      catch (CommunicationException | ServiceUnavailableException ex)
      {
        // Connection failures are rethrown so that execute can retry the whole search.
        span.error(ex);
        throw ex;
      }
      catch (NamingException ex)
      {
        // Any other error while iterating ends this page only: it is logged, and the entries already read
        // are still returned.
        span.error(ex);
        LOGGER.info("Ignored the follwing exception while searching LDAP objects "
                + "with name ''{0}'' and filter ''{1}'' ({2}):", ex, name, filter, pageCookie);
      }
      finally
      {
        JndiUtil.close(ne);
      }
    }
    // Also reached after a non-connection error, so paging continues if the server's response
    // still carried a cookie.
    pageCookie.getResponseControls();
    return result;
  }  
  
  @Override
  public void close() throws NamingException
  {
    // Closes the cached context but leaves the field set; closeQuietly is what clears it.
    JndiUtil.close(this.context);
  }

  /**
   * Measured time covers every attempt and retry wait, not only the successful call; the result
   * text is built only when debug logging is enabled.
   */
  private <T> T executeWithDuration(Supplier<String> operationDesc,
          JndiOperation<T> operation, Function<T, String> debugResultTextProvider) throws NamingException
  {
    long startTime = System.currentTimeMillis();
    
    T result = execute(operation);
    
    if (LOGGER.isDebugEnabled())
    {
      long executionTime = System.currentTimeMillis() - startTime;
      String resultStr = debugResultTextProvider.apply(result);
      LOGGER.debug("{0} returned {1}. Execution time was {2} ms", operationDesc.get(), resultStr, executionTime);
    }
    return result;
  }
  
  /**
   * Only CommunicationException and ServiceUnavailableException are retried. With retryCount 2 and
   * startDelay 100, failures lead to waits of 100 ms and then 200 ms, and the third failure is
   * rethrown.
   */
  private <T> T execute(JndiOperation<T> operation) throws NamingException
  {
    int delay = startDelay;
    int executionCount = 0;
    while (true)
    {
      try
      {
        return executeSslAware(operation);
      }
      catch (CommunicationException | ServiceUnavailableException ex)
      {
        executionCount++;
        // Dropping the context here makes the next attempt fetch a new one from the provider, and
        // leaves none cached if the exception is finally thrown.
        closeQuietly();
        if (executionCount > retryCount)
        {
          throw ex;
        }
        LOGGER.warn(COMMUNICATION_ERROR, ex, executionCount, delay);
        sleep(delay);
        delay *= 2;
      }
      catch (NamingException ne)
      {
        // Other naming errors, such as a missing entry, are passed on at once without retrying.
        throw ne;
      }
      catch (Exception ex)
      {
        // Any other exception, unchecked ones included, is wrapped in a PersistencyException.
        throw new PersistencyException(ex);
      }
    }
  }

  private <T> T executeSslAware(JndiOperation<T> operation) throws Exception
  {
    var sslConfig = new SslConfig(false, "", new LdapSslSettings(config));
    return new SslConfigContext(sslConfig).callInContext(() -> {
      // The context is fetched inside the SSL context, so a connection first opened here is opened
      // while these settings apply.
      LdapContext dirContext = getContext();
      return operation.execute(dirContext);
    });
  }

  private static void sleep(int starttimeout)
  {
    try
    {
      Thread.sleep(starttimeout);
    }
    catch (InterruptedException ex)
    {
      // The interrupt flag is restored before an unchecked exception ends the retry loop.
      Thread.currentThread().interrupt();
      throw new IvyRuntimeException(ex);
    }
  }

  interface JndiOperation<T>
  {
    T execute(LdapContext dirContext) throws NamingException;
  }

  /**
   * The provider is asked only when no context is cached.
   */
  private LdapContext getContext() throws NamingException
  {
    if (context == null)
    {
      context = jndiContextProvider.get();
    }
    return context;
  }

  private void closeQuietly()
  {
    try
    {
      close();
    }
    catch (NamingException e)
    {
      // close quietly
    }
    finally
    {
      // Cleared in finally so a failing close cannot leave a broken context cached.
      context = null;
    }
  }

  private final class ReadAttrSpan extends LdapSpan 
  {
    private final String attributeName;

    private ReadAttrSpan(Name referenceName, String attributeName)
    {
      super(config.getJndiConfig(), referenceName, "read attribute");
      this.attributeName = attributeName;
    }

    @Override
    protected void attrs(ArrayList<Attribute> attrs)
    {
      super.attrs(attrs);
      attrs.add(Attribute.attribute("ldap.attribute", attributeName));
    }
  }

  /**
   * Span for one page of a search; it records the filter, each search control setting and the page
   * cookie, whose text is a page range such as Page 0..100.
   */
  private final class SearchSpan extends LdapSpan 
  {
    private final String filter;
    private final SearchControls searchControls;
    private final PageCookie pageCookie;

    private SearchSpan(Name name, String filter, SearchControls searchControls, PageCookie pageCookie)
    {
      super(config.getJndiConfig(), name, "search");
      this.filter = filter;
      this.searchControls = searchControls;
      this.pageCookie = pageCookie;
    }

    @Override
    protected void attrs(ArrayList<Attribute> attrs)
    {
      super.attrs(attrs);
      attrs.add(Attribute.attribute("ldap.filter", filter));
      attrs.add(Attribute.attribute("ldap.search.controls.count.limit", searchControls.getCountLimit()));
      attrs.add(Attribute.attribute("ldap.search.controls.search.scope", searchControls.getSearchScope()));
      attrs.add(Attribute.attribute("ldap.search.controls.time.limit", searchControls.getTimeLimit()));
      attrs.add(Attribute.attribute("ldap.search.controls.returning.object", searchControls.getReturningObjFlag()));
      attrs.add(Attribute.attribute("ldap.search.controls.deref.link", searchControls.getDerefLinkFlag()));
      attrs.add(Attribute.attribute("ldap.search.controls.returning.attributes", Arrays.toString(searchControls.getReturningAttributes())));
      attrs.add(Attribute.attribute("ldap.page.cookie", pageCookie));
    }
  }
}
