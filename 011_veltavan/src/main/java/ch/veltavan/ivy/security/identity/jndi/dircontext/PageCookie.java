/*
 * Drives LDAP paged results for one search on a context. Before each page it attaches a paged
 * results control, after the page it reads the server's cookie, and the caller keeps requesting
 * pages while a cookie was returned. Searches with object scope are never paged. Closing it
 * removes the request controls from the context.
 */
package ch.veltavan.ivy.security.identity.jndi.dircontext;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

class PageCookie implements AutoCloseable
{
    private final LdapContext dirContext;
    private final SearchControls searchControls;
    private final int pageSize;
    /**
     * Cookie from the last response; null before the first page and after the last.
     */
    private byte[] cookie;
    /**
     * Starts at -1 so the first page set up becomes page 0.
     */
    private int pageNumber = -1;

    PageCookie(LdapContext dirContext, SearchControls searchControls, int pageSize)
    {
        this.dirContext = dirContext;
        this.searchControls = searchControls;
        this.pageSize = pageSize;
    }

    @Override
    public void close() throws NamingException
    {
        dirContext.setRequestControls(null);
    }

    void setRequestControls() throws NamingException
    {
        try
        {
            if (noPagingNeeded())
            {
                return;
            }
            if (cookie != null)
            {
              // The cookie tells the server where the previous page ended.
              dirContext.setRequestControls(new Control[] {new PagedResultsControl(pageSize, cookie, true)});
            }
            else if (pageSize > 0)
            {
              dirContext.setRequestControls(new Control[] {new PagedResultsControl(pageSize, true)});
            }
            pageNumber++;
        }
        catch (IOException ex)
        {
            NamingException ne = new NamingException("Cannot setup PagedResultsControl");
            ne.setRootCause(ex);
            throw ne;
        }
    }

    void getResponseControls() throws NamingException
    {
        // Cleared first, so a page whose response holds no cookie ends the paging loop.
        cookie = null;
        if (noPagingNeeded())
        {
            return;
        }
        Control[] controls = dirContext.getResponseControls();
        if (controls != null)
        {
          // The first non-null cookie of any paged results response control is kept.
          cookie = Arrays.stream(controls)
                  .filter(PagedResultsResponseControl.class::isInstance)
                  .map(control -> (PagedResultsResponseControl) control)
                  .map(PagedResultsResponseControl::getCookie)
                  .filter(Objects::nonNull)
                  .findFirst()
                  .orElse(null);
        }
    }

    boolean morePagesAvailable()
    {
        if (cookie != null)
        {
            return true;
        }
        return false;
    }

    private boolean noPagingNeeded()
    {
        if (searchControls.getSearchScope() == SearchControls.OBJECT_SCOPE)
        {
            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
      if (noPagingNeeded())
      {
        return "No paging";
      }
      // With page size 100, page number 1 prints Page 100..200.
      return "Page " + (pageNumber * pageSize) + ".." + ((pageNumber+1) * pageSize);
    }

}
