/*
 * Provides a script class for a variable context whose fields come from variables of a process
 * model version and of its required versions. Each variable whose name, with dots removed, passes
 * the Java identifier test becomes a string-typed field named with dots turned into underscores.
 * In the embedded designer a variable is kept only if the version's variable config contains its
 * name; in other engine modes every application variable passes.
 */
package ch.veltavan.ivy.vars.internal.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.globalvars.IGlobalVariableContext;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IProjectSpecificIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.vars.Variable;
import ch.veltavan.ivy.vars.Variables;
import ch.veltavan.ivy.vars.datamodel.IProjectVariableProvider;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;
import ch.veltavan.ivy.vars.datamodel.IVariableConfigManager;

import java.util.List;
import java.util.stream.Stream;

public class VariableContextIvyClass<T extends IGlobalVariableContext> extends JavaClass<T>
        implements IProjectSpecificIvyClass<T>
{

  public VariableContextIvyClass(Class<T> javaClass,
          IProcessModelVersion processModelVersion,
          IIvyScriptClassRepository repository)
  {
    super(javaClass, new VariableContextMemberBuilder(processModelVersion), repository);
  }

  /** Creates fields for the variables visible in a process model version */
  private static class VariableContextMemberBuilder extends IvyClassMemberBuilder
  {
    private final IProcessModelVersion processModelVersion;

    private VariableContextMemberBuilder(IProcessModelVersion processModelVersion)
    {
      this.processModelVersion = processModelVersion;
    }

    @Override
    public List<IIvyField> buildIvyFields(final IIvyClass<?> ownerClass, final IIvyScriptClassRepository repository)
    {
      // Every variable field is typed with the repository's string class, whatever the variable's
      // value.
      var ivyGlobalVariableClass = repository.getStringClass();
      // Example: "mail.host" is tested as "mailhost", passes and becomes field "mail_host"; a name
      // like "my-var" fails the test and gets no field. distinct depends on VariableIvyField
      // equality to collapse repeats from this version and its required ones.
      return Stream.concat(variablesOfPmv(processModelVersion), variablesOfRequiredPmvs(processModelVersion))
              .filter(v -> CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.test(v.name().replace(".", "")))
              .map(v -> new VariableIvyField(ownerClass, buildName(v), v.description(),
                      ivyGlobalVariableClass, processModelVersion))
              .distinct()
              .map(IIvyField.class::cast)
              .toList();
    }

    private static Stream<Variable> variablesOfRequiredPmvs(IProcessModelVersion pmv)
    {
      return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED)
              .stream()
              .flatMap(VariableContextMemberBuilder::variablesOfPmv);
    }

    private static String buildName(Variable v)
    {
      return v.name().replace(".", "_");
    }

    private static Stream<Variable> variablesOfPmv(IProcessModelVersion pmv)
    {
      // Variables are read for the whole application, so the filter decides which of them count as
      // defined in this version.
      return Variables.of(pmv.getApplication()).all().stream()
              .filter(v -> definedInPmv(pmv, v));
    }

    private static boolean definedInPmv(IProcessModelVersion pmv, Variable v)
    {
      IVariableConfig config = getVariableConfig(pmv);
      if (config == null)
      {
        // Without a config, which is the case outside the embedded designer, the variable is
        // accepted as defined.
        return true;
      }
      return config.find(v.name()).isPresent();
    }

    private static IVariableConfig getVariableConfig(IProcessModelVersion pmv)
    {
      if (EngineMode.is(EngineMode.DESIGNER_EMBEDDED))
      {
        // In the embedded designer the data model must implement IProjectVariableProvider, or this
        // throws a ClassCastException.
        return IVariableConfigManager.instance().getProjectDataModelFor(pmv)
                .getVariableConfig();
      }
      return null;
    }
  }
}
