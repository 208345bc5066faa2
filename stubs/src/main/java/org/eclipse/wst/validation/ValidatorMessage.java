// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;

/** A message of a validator about a resource; it becomes a marker of its type with its attributes. */
public class ValidatorMessage
{
  private final IResource resource;
  private final Map<String, Object> attributes = new HashMap<>();
  private String type = "org.eclipse.wst.validation.problemmarker";

  private ValidatorMessage(String message, IResource resource)
  {
    this.resource = resource;
    attributes.put(IMarker.MESSAGE, message);
  }

  public static ValidatorMessage create(String message, IResource resource)
  {
    return new ValidatorMessage(message, resource);
  }

  public IResource getResource() { return resource; }
  public String getType() { return type; }
  public void setType(String type) { this.type = type; }
  public Object getAttribute(String name) { return attributes.get(name); }
  public Map<String, Object> getAttributes() { return new HashMap<>(attributes); }
  public void setAttribute(String name, Object value) { attributes.put(name, value); }
  public void setAttribute(String name, int value) { attributes.put(name, value); }
  public void setAttribute(String name, boolean value) { attributes.put(name, value); }
}
