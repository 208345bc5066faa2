/*
 * Identifies a request by its context path, servlet path, path info and parameters, so that
 * repeated requests to the same target with the same parameters are equal and can key the map of
 * pending responses.
 */
package ch.veltavan.ivy.webserver.internal.duplicate;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class HttpRequestId
{
  private final String contextPath;
  private final String servletPath;
  private final String pathInfo;
  private final Map<String, String[]> parameterMap;

  /**
   * Lazily computed hash, where 0 means not yet computed, so a real hash of 0 is recomputed on
   * each call.
   */
  private int hashCode;

  public HttpRequestId(HttpServletRequest request)
  {
    this.contextPath = request.getContextPath();
    this.servletPath = request.getServletPath();
    this.pathInfo = request.getPathInfo();
    this.parameterMap = request.getParameterMap();
  }

  @Override
  public int hashCode()
  {
    if (this.hashCode == 0) {
      HashCodeBuilder hb = new HashCodeBuilder()
              .append(contextPath)
              .append(servletPath)
              .append(pathInfo);
      // Entry hashes are summed, so the result does not depend on the map's iteration order;
      // HashCodeBuilder hashes the String[] values by content.
      int paramHash = 0;
      for (Map.Entry<String, String[]> entry : this.parameterMap.entrySet()) {
        HashCodeBuilder eh = new HashCodeBuilder();
        eh.append(entry.getKey());
        eh.append(entry.getValue());
        paramHash += eh.toHashCode();
      }
      hb.append(paramHash);
      this.hashCode = hb.toHashCode();
    }
    return hashCode;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof HttpRequestId)) {
      return false;
    }
    HttpRequestId other = (HttpRequestId) obj;

    EqualsBuilder eb = new EqualsBuilder();
    eb
            .append(this.contextPath, other.contextPath)
            .append(this.servletPath, other.servletPath)
            .append(this.pathInfo, other.pathInfo);
    // With equal sizes, checking each of this map's keys proves both hold the same keys, since a
    // key absent in other yields null and does not match a non-null array.
    eb.append(this.parameterMap.size(), other.parameterMap.size());
    for (String paramKey : this.parameterMap.keySet()) {
      eb.append(this.parameterMap.get(paramKey), other.parameterMap.get(paramKey));
    }
    return eb.isEquals();
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(this.getClass().getSimpleName());
    sb.append(" \"").append(contextPath).append(servletPath).append(pathInfo).append("\"");
    sb.append(" ").append(parameterMap);
    return sb.toString();
  }
}
