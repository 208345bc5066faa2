/*
 * Builds an IvyScript context for a project's requests. A builder collects variables and ivy
 * members, each contributed RequestContextVariableValueProvider fills them in through the setter
 * callbacks, and the result is wrapped around the base context of the project's process model
 * version. createContextFor is the entry point: it maps the project to a class repository and runs
 * createContext on a fresh factory.
 */
package ch.veltavan.ivy.request.restricted.variable;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassRepositoryMapper;
import ch.veltavan.ivy.scripting.dataclass.restricted.BaseContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;
import ch.veltavan.ivy.scripting.vars.request.RequestVariableValueProviders;

/**
 * Implementation of RequestContextFactory
 */
public final class RequestContextFactoryImpl implements RequestContextFactory
{
    private final Project project;
    /**
     * Collects the values from the setter callbacks until createContext turns it into the finished
     * context.
     */
    private final IIvyScriptContext.Builder builder;

    RequestContextFactoryImpl(Project project, IIvyScriptClassRepository repo)
    {
        this.project = project;
        this.builder = IIvyScriptContext.create(repo);
    }

    public static IIvyScriptContext createContextFor(Project project) throws IvyScriptException
    {
        var classRepository = IvyScriptClassRepositoryMapper.from(project);
        return new RequestContextFactoryImpl(project, classRepository).createContext();
    }

    @Override
    public void setVariable(IvyScriptProcessVariables variable, Object value)
    {
        this.builder.variable(variable, value);
    }

    @Override
    public void setVariable(String variableName, Object value)
    {
        this.builder.variable(variableName, value);
    }

    @Override
    public void setIvyMember(String memberName, Object value)
    {
        this.builder.ivyVariableMember(memberName, value);
    }

    IIvyScriptContext createContext() throws IvyScriptException
    {
        // Providers run before the outer context is set and the builder is converted, so all their
        // values end up in the returned context.
        this.setupRequestContextVariables();

        var baseContext = BaseContextFactory.get(IProcessModelVersion.of(project));
        this.builder.outerContext(baseContext);
        return builder.toIvyScriptContext();
    }

    private void setupRequestContextVariables() throws IvyScriptException
    {
        // Each provider gets this factory as its RequestContextFactory to add values through.
        for (RequestContextVariableValueProvider provider : RequestVariableValueProviders.contribs())
        {
            provider.setVariables(this);
        }
    }
}
