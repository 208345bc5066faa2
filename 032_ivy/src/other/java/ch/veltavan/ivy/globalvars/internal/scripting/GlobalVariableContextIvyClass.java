/*
 * Exposes a global-variable context Java type to IvyScript as a class whose fields are the global
 * variables of one process model version's project. Each instance carries the manager and process
 * model version. The shared static builder keeps no state of its own and reads both values back
 * from the owner class when it is asked for fields. Field building runs as the system identity and
 * turns each variable description into a string-typed GlobalVariableIvyField.
 */
package ch.veltavan.ivy.globalvars.internal.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IGlobalVariableDescription;
import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.globalvars.IGlobalVariableManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyScriptVisibilityFilter;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;
import ch.veltavan.ivy.scripting.types.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.security.SecurityManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class GlobalVariableContextIvyClass<T extends IGlobalVariableContext> extends JavaClass<T> implements IProjectSpecificIvyClass<T>
{
  /**
   * One builder with a null visibility filter is shared by all instances; it holds nothing but
   * that filter.
   */
  private static GlobalVariableContextMemberBuilder BUILDER = new GlobalVariableContextMemberBuilder(null);
  
  private IGlobalVariableManager globalVariableManager;
  private IProcessModelVersion processModelVersion;
  
  public GlobalVariableContextIvyClass(Class<T> javaClass, IGlobalVariableManager _projectGlobalVariableManager, IProcessModelVersion _processModelVersion, IIvyScriptClassRepository repository)
  {
    // The builder is handed to the superclass before the manager and version are assigned below,
    // and buildIvyFields reads both from the owner, so they must be set before any fields are
    // built.
    super(javaClass, BUILDER, repository);
    globalVariableManager = _projectGlobalVariableManager;
    processModelVersion = _processModelVersion;
  }
  
  public IProcessModelVersion getProcessModelVersion()
  {
    return processModelVersion;
  }
  
  public IGlobalVariableManager getGlobalVariableManager()
  {
    return globalVariableManager;
  }
  
  private static class GlobalVariableContextMemberBuilder extends IvyClassMemberBuilder
  {
    private GlobalVariableContextMemberBuilder(IIvyScriptVisibilityFilter filter)
    {
      super(filter);
    }
    
    /**
     * @see ch.veltavan.ivy.scripting.types.impl.IvyClassMemberBuilder#buildIvyFields(ch.veltavan.ivy.scripting.types.IIvyClass, ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository)
     */
    @Override
    public List<IIvyField> buildIvyFields(final IIvyClass<?> ownerClass, final IIvyScriptClassRepository repository)
    {
      try
      {
        // Runs the lookup through the security manager as the system identity; any exception from
        // it, checked or not, is wrapped by the catch below.
        return SecurityManagerFactory.getSecurityManager().executeAsSystem(new Callable<List<IIvyField>>()
        {
          @Override
          public List<IIvyField> call() throws Exception
          {
            List<IIvyField> ivyFields = new ArrayList<IIvyField>(5);
            // The cast assumes the builder only serves GlobalVariableContextIvyClass owners; any
            // other owner fails with ClassCastException, which surfaces as the RuntimeException
            // below.
            GlobalVariableContextIvyClass<?> globalVariableIvyClass = (GlobalVariableContextIvyClass<?>)ownerClass;
            IGlobalVariableManager globalVariableManager = globalVariableIvyClass.getGlobalVariableManager();
            IProcessModelVersion pmv = globalVariableIvyClass.getProcessModelVersion();

            Set<IGlobalVariableDescription> variables = globalVariableManager.getGlobalVariableDescriptions(pmv.getProject(), true);
            // Every field is typed as the repository's string class, matching the String values
            // that GlobalVariableIvyField returns.
            IIvyClass<?> ivyGlobalVariableClass = repository.getStringClass();
            for (IGlobalVariableDescription variable : variables)
            {
              String varName = variable.getName();
              String varDescr = variable.getDescription();
              // One field per description, in the set's iteration order; an empty set gives an
              // empty list.
              ivyFields.add(new GlobalVariableIvyField(ownerClass, varName, varDescr, ivyGlobalVariableClass, pmv));
            }
            return ivyFields;
          }
        });
      }
      catch (Exception ex)
      {
        throw new RuntimeException("Could not build the ivy fields of the ivy class " + ownerClass.getName(), ex);
      }
    }
  }
}
