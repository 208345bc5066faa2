package ch.veltavan.ivy.resource.datamodel;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * The result of reading a data model.
 * <p>
 * Contains stable iteration order over the models.
 */
public class ReadResult<M>
{
  /**
   * The LinkedHashSet keeps insertion order. getModels returns this same set, not a copy.
   */
  private final LinkedHashSet<M> models;
  /**
   * Errors are keyed by resource path. A null map counts as no errors in hasErrors.
   */
  private final Map<IPath, ResourceDataModelException> errors;

  public ReadResult(LinkedHashSet<M> models, Map<IPath, ResourceDataModelException> errors)
  {
    this.models = models;
    this.errors = errors;
  }

  /**
   * Determine if the execution of this data model returns something.
   * 
   * @return <code>true</code> if the result has no errors
   */
  public boolean isOk()
  {
    return !hasErrors();
  }

  /**
   * Determines if an error occurred during resource data models retrieval.
   * 
   * @return <code>true</code> if the result contains one or more errors
   */
  public boolean hasErrors()
  {
    if (errors != null && errors.size() > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns an error message that indicates the resource and the concrete error message.
   * 
   * @param intro to use
   * @return the error message
   */
  public String getErrorMessage(String intro)
  {
    // A null intro becomes an empty string. Each error adds a line of the form path:exception. For
    // example, intro "Failed" with one error at /p/a gives "Failed\n/p/a:" followed by the
    // exception text.
    StringBuilder buf = new StringBuilder(intro != null ? intro : "");
    for (Map.Entry<IPath, ResourceDataModelException> entry : getErrors().entrySet())
    {
      buf.append("\n");
      buf.append(entry.getKey());
      buf.append(":");
      buf.append(entry.getValue());
    }
    return buf.toString();
  }

  public Map<IPath, ResourceDataModelException> getErrors()
  {
    return this.errors;
  }

  public Set<M> getModels()
  {
    return this.models;
  }
}
