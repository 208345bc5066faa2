/*
 * Base for wrappers that pair a non-null process model element with its ivy project. It exposes
 * the element's ZObject, its process, its name info and its script environment variables. The
 * element is checked for null in the constructor; the project is stored unchecked. Subclasses fix
 * the element type through T.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.NameInfoSimple;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;

public abstract class DataWrapper<T extends BaseElement> extends BasicZModellAccess implements IDataWrapperBase
{
  private final IIvyProject ivyProject;
  private final T element;

  protected DataWrapper(T element, IIvyProject ivyProject)
  {
    API.checkParameterNotNull(element, "element");
    this.element = element;
    this.ivyProject = ivyProject;
  }

  /**
   * Wraps the process model element of the given process object.
   */
  protected DataWrapper(ZObject zObject, IIvyProject ivyProject)
  {
    // The element is built from the ZObject by ProcessElementFactory for the caller's T and then
    // goes through the same null check.
    this(ProcessElementFactory.<T>create(zObject), ivyProject);
  }

  public final T getElement()
  {
    return element;
  }
  
  @Override
  public ZObject getZObject()
  {
    // The ZObject comes from the element's legacy API; the wrapper keeps no reference of its own.
    return element.getLegacyAPI().getZObject();
    }
  
  /**
   * The name of the wrapped element.
   */
  public INameInfoSimple getNameInfo()
  {
    return new NameInfoSimple(this);
  }

  @Override
  public IIvyProject getIvyProject() {
    return ivyProject;
  }
  
  @Override
  public IProcess getProcess()
  {
    return ProcessNavigationUtil.getProcess(element.getRootProcess());
  }

  /**
   * Fills a list through the overridable addEnvironmentVariables and copies it into an array.
   * Subclasses extend the set by overriding that method; the base version adds the ivy variable
   * through DataWrapperUtils.
   */
  public final Variable[] getEnvironmentVariables() {
    ArrayList<Variable> vl = new ArrayList<Variable>();
    addEnvironmentVariables(vl);
    return vl.toArray(new Variable[vl.size()]);
  }

  protected void addEnvironmentVariables(ArrayList<Variable> vl) {
    DataWrapperUtils.addIvyVariable(vl, getIvyProject(), getZObject());
    }
  
}
