/*
 * Combines a data and an environment variable provider into one IvyScript editor model. It
 * observes both providers and rebuilds a fresh script context from their variables whenever either
 * one changes, then notifies its own observers. The engine and class repository come from the
 * project when one is set, and from a standalone engine otherwise. Removing the last observer
 * detaches the model from both providers.
 */
package ch.veltavan.ivy.ui.script.model;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.ObjectUtils;

/**
 * <p>
 * Model that implements the idea of <code>loosly</code> coupled variable models:
 * <ul>
 * <li>data
 * <li>environment
 * </ul>
 * </p>
 * 
 */
public class IvyScriptEditorModel extends Observable implements IIvyScriptEditorModel
{
  private static final Logger LOGGER = Logger.getClassLogger(IvyScriptEditorModel.class);

  /**
   * May be null. The constructors without a return type leave it unset.
   */
  private IIvyClass<?> fRequiredReturnType;

  private final IIvyScriptVariableProvider fDataVariableProvider;
  private final IIvyScriptVariableProvider fEnvironmentVariableProvider;

  private IIvyProject fIvyProject = null;
  private IIvyScriptEngine fDefaultEngine = null;
  /**
   * Rebuilt as a new object on each change of the providers or the project. It is never modified
   * in place.
   */
  private IIvyScriptContext fContext;
  /**
   * Parent of every context that updateIvyScriptContext builds. It is created once per model.
   */
  private final IIvyScriptContext fDefaultBaseContext;

  public IvyScriptEditorModel()
  {
    this(null, null, null, null);
  }

  public IvyScriptEditorModel(IIvyProject project)
  {
    this(null, null, null, project);
  }

  public IvyScriptEditorModel(IIvyScriptVariableProvider dataVarariableProvider,
          IIvyScriptVariableProvider environmentVariableProvider)
  {
    this(dataVarariableProvider, environmentVariableProvider, null, null);
  }

  public IvyScriptEditorModel(IIvyScriptVariableProvider dataVarariableProvider,
          IIvyScriptVariableProvider environmentVariableProvider,
          IIvyClass<?> requiredReturnType,
          IIvyProject ivyProject)
  {
    fRequiredReturnType = requiredReturnType;

    // A missing provider is replaced by a fresh, empty IvyScriptVariableProvider, so neither
    // provider field is ever null.
    if (dataVarariableProvider == null)
    {
      dataVarariableProvider = new IvyScriptVariableProvider();
    }
    fDataVariableProvider = dataVarariableProvider;
    // Subscribes so that any change in a provider reaches update(Observable, Object). dispose
    // removes these subscriptions again.
    fDataVariableProvider.addObserver(this);
    if (environmentVariableProvider == null)
    {
      environmentVariableProvider = new IvyScriptVariableProvider();
    }
    fEnvironmentVariableProvider = environmentVariableProvider;
    fEnvironmentVariableProvider.addObserver(this);
    // The standalone engine is created even when a project is given. It is used whenever
    // fIvyProject is null.
    fDefaultEngine = IIvyScriptManager.instance().createStandaloneScriptEngine();
    fDefaultBaseContext = IvyScriptContextFactory.createIvyScriptContext();
    fIvyProject = ivyProject;
    // Builds the first context, so getContext is non-null after construction. No observers exist
    // yet, so the resulting notification reaches nobody.
    updateIvyScriptContext();
  }

  @Override
  public IIvyScriptVariableProvider getDataVariableProvider()
  {
    return fDataVariableProvider;
  }

  @Override
  public IIvyScriptVariableProvider getEnvironmentVariableProvider()
  {
    return fEnvironmentVariableProvider;
  }

  @Override
  public IIvyClass<?> getRequiredReturnType()
  {
    return fRequiredReturnType;
  }

  @Override
  public void setRequiredReturnType(IIvyClass<?> requiredReturnType)
  {
    // A null-safe comparison: setting an equal type, or null twice, sends no notification.
    if (!ObjectUtils.equals(fRequiredReturnType, requiredReturnType))
    {
      fRequiredReturnType = requiredReturnType;
      propagateUpdate(fRequiredReturnType);
    }
  }

  @Override
  public IIvyScriptClassRepository getClassRepository()
  {
    if (fIvyProject != null)
    {
      return fIvyProject.getIvyScriptClassRepository();
    }
    return fDefaultEngine.getClassRepository();
  }

  @Override
  public IIvyScriptContext getBaseContext()
  {
    return fDefaultBaseContext;
  }

  @Override
  public IIvyScriptEngine getEngine()
  {
    if (fIvyProject != null)
    {
      return fIvyProject.getIvyScriptEngine();
    }
    return fDefaultEngine;
  }

  @Override
  public IIvyProject getIvyProject()
  {
    return fIvyProject;
  }

  @Override
  public void setIvyProject(IIvyProject ivyProject)
  {
    if (!ObjectUtils.equals(fIvyProject, ivyProject))
    {
      fIvyProject = ivyProject;
      // The context is rebuilt before the project notification. Observers therefore receive two
      // notifications: first with the new context, then with the project.
      updateIvyScriptContext();
      propagateUpdate(fIvyProject);
    }
  }

  private void setContext(IIvyScriptContext context)
  {
    fContext = context;
    propagateUpdate(fContext);
  }

  @Override
  public IIvyScriptContext getContext()
  {
    return fContext;
  }

  @Override
  public void update(Observable observable, Object arg)
  {
    // The observable and argument are ignored. Any change in either provider rebuilds the whole
    // context.
    updateIvyScriptContext();
  }

  private void propagateUpdate(Object arg)
  {
    // setChanged is required, because Observable.notifyObservers does nothing unless the changed
    // flag is set.
    setChanged();
    notifyObservers(arg);
  }

  private void updateIvyScriptContext()
  {
    // Starts from a fresh child of the base context each time, so variables removed from a
    // provider do not survive into the new context.
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(getBaseContext());
    try
    {
      // Environment variables are declared first. A data variable with the same name is then
      // skipped by hasVariable, so the environment type wins. If an exception is thrown, the
      // remaining declarations are skipped, but the partial context is still installed below.
      update(getEnvironmentVariableProvider().getVariables(), context);
      update(getDataVariableProvider().getVariables(), context);
    }
    catch (IvyScriptVariableAlreadyDeclaredException ex)
    {
      LOGGER.error("Could not declare ivy script context for project {0}", ex, fIvyProject);
    }
    setContext(context);
  }

  private static void update(List<IVariable> existing, IIvyScriptContext context) throws IvyScriptVariableAlreadyDeclaredException
  {
    for (IVariable variable : existing)
    {
      // Prevents duplicates within and across providers from being declared twice.
      if (!context.hasVariable(variable.getName()))
      {
        context.declareVariable(variable.getName(), variable.getType());
      }
    }
  }

  @Override
  public synchronized void deleteObserver(Observer o)
  {
    super.deleteObserver(o);
    // When the last observer leaves, the model detaches from both providers. Observers added
    // afterwards no longer see rebuilds triggered by provider changes.
    if (countObservers() <= 0)
    {
      dispose();
    }
  }

  protected void dispose()
  {
    fDataVariableProvider.deleteObserver(this);
    fEnvironmentVariableProvider.deleteObserver(this);
  }

  @Override
  public List<IVariable> getVariables()
  {
    // Data variables come first, then environment variables. A name present in both providers
    // appears twice.
    List<IVariable> returnedVariables = new ArrayList<>();
    returnedVariables.addAll(fDataVariableProvider.getVariables());
    returnedVariables.addAll(fEnvironmentVariableProvider.getVariables());
    return returnedVariables;
  }
}
