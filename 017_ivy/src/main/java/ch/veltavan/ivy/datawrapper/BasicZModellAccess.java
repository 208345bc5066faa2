package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.TypeDesc;

/**
 * Base access to the model object and the project. Subclasses supply both.
 */
public abstract class BasicZModellAccess
{
  protected BasicZModellAccess()
  {
  }
  
  /**
   * @return the object represented by this class
   */
  public abstract ZObject getZObject();
  
  public ZFacade getZFacade() {
    return getIvyProject().getZFacade();
  }  
  
  /**
   * @return the ivy project of the current element
   */
  public abstract IIvyProject getIvyProject();
  
  /**
   * @return Name of default variable or empty string
   */
  public final String getDefaultTypeName() {
    // Returns "" when the data model cannot be read.
    try {
      return getIvyProject().getProjectDataClassManager().getDefaultDataClassName();
    }
    catch( ResourceDataModelException e ) {
      return ""; //$NON-NLS-1$
  }
  }

  /**
   * @return Type of default variable. Null if default variable is not set
   */
  public final IIvyClass<?> getDefaultType() {
    // Returns null when the data model cannot be read.
    try {
      return getIvyProject().getDefaultDataClassType();
  }
    catch( ResourceDataModelException e ) {
      return null;
      }
    }
  
  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return getIvyProject().getIvyScriptClassRepository();
  }
  

  
  /**
   * @return the true type this activity the user specified or the default type if not exists
   */
  public IIvyClass<?> getType() {
    // A null type means the element declares none. The project default is then used, and it is
    // also passed on as the fallback when resolving a declared type.
    TypeDesc type = DatawrapperHelper.getType(getZObject(), getZFacade(), null);
    IIvyClass<?> defaultType = getDefaultType();
    return (type == null) ? defaultType : type.getIvyClass(getIvyScriptClassRepository(), defaultType);
  }  
  
  /**
   * @return get text of given aspect "asp" or default if not set
   */
  protected String getText(String aspect, String def) {
    return DatawrapperHelper.getText(getZObject(), aspect, def);
  }
  
  /**
   * Set text of given aspect "asp"
   */
  public void setText(String asp, String txt) {
    // Checked only with assertions enabled: outlink text must not start with a double quote.
    assert (!Aspects.OUT_LINK.equals(asp)) || !txt.startsWith("\"") : "outlink must not start with \""; //$NON-NLS-1$ $NON-NLS-2$
    DatawrapperHelper.setText(getZObject(), asp, txt, getZFacade());
  }
  

}
