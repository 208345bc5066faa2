package ch.veltavan.ivy.process;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.streamer.in.ISymbolResolver;
import ch.veltavan.ivy.process.internal.ProjectProcessManagerProvider;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.resource.ProcessCreator;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Project scoped process manager. Gives access to the processes of a project.
 * @see IProcess for a process scope only
 */
@ProvidedBy(ProjectProcessManagerProvider.class)
public interface IProjectProcessManager extends IProjectResourceDataModel<IProcess>
{
  /**
   * @return the ZFacade of the component
   */
  ZFacade getZFacade();
  
  /**
   * @return a Symbol Resolver for this ProjectProcessManager
   */
  ISymbolResolver getSymbolResolver();
  
  /**
   * @return the {@link IProcessConfigurator} that manages configuration of elements for the given
   * project.
   */
  IProcessConfigurator getProcessConfigurator();
  
  /**
   * @param z - the element whose process is searched
   * @return the {@link IProcess} where the 'z' belongs to.
   */
  IProcess getProcessOf(ZObject z);
  
  /**
   * @param cModule the {@link ComponentModule} of the process we search
   * @return the {@link IProcess} where the 'cModule' belongs to.
   */
  IProcess getProcessOf(ComponentModule cModule);
  
  /**
   * get all processes which belongs to the project of this {@link IProjectProcessManager}
   * @param monitor 
   * @return the processes of the project
   */
  Set<IProcess> getProcesses(IProgressMonitor monitor);
  
  /**
   * gets the processes of the given container (project or folder).
   * @param container to search with
   * @param monitor 
   * @return set of processes
   */
  Set<IProcess> getProcesses(IContainer container, IProgressMonitor monitor);
  
  /**
   * Gets all processes
   * @param monitor 
   * @return a set of all {@link IProcess}
   */
  Set<IProcess> getAllProcesses(IProgressMonitor monitor);
  
  /**
   * gets all processes of the given {@link ProcessKind} which belong to the project of this {@link IProjectProcessManager}
   * @param kind of used {@link IProcess}
   * @param monitor 
   * @return the processes of the given kind
   */
  Set<IProcess> getProcesses(ProcessKind kind, IProgressMonitor monitor);

  /**
   * gets all processes of the given {@link ProcessKind}.
   *
   * @param kind of used {@link IProcess}
   * @param monitor 
   * @return the set of all {@link IProcess} of the given kind
   */
  Set<IProcess> getAllProcesses(ProcessKind kind, IProgressMonitor monitor);

  /**
   * Find a process on base of some criteria
   * @param pid either be the unique id {@link IProcess#getIdentifier()} in case <code>exactMatch==true</code>
   *   or a namespaces path {@link IProcess#getRequestPath()}
   * @param exactMatch true looks for matching through {@link IProcess#getIdentifier()}, false through its {@link IProcess#getRequestPath()}
   * @return the found process
   */
  IProcess findProcess(String pid, boolean exactMatch);

  /**
   * Find processes via request path
   * @param requestPath that map to any process(s)
   * @return list of processes with matching request path
   */
  List<IProcess> findProcesses(String requestPath);

  /**
   * @param className of used {@link IProcess}
   * @return the {@link IProcess} for a given class name
   */
  IProcess getProcessByPath(String className);
  
  /**
   * @param className of used {@link IProcess}
   * @return the {@link IProcess} for a given class name
   */
  IProcess findProcessByPath(String className);

  /**
   * Finds process by a namespace or class name.
   * 
   * @param namespace or class name
   * @param preferDefaultPackage whether a process in the default package is preferred
   * @return the found process
   */
  IProcess findProcessByPath(String namespace, boolean preferDefaultPackage);

  /**
   * creates a new process
   * 
   * @param params the process creation params
   * @param monitor for progress and cancel
   * @return the newly created process
   * @throws ResourceDataModelException
   */
  IProcess createProcess(ProcessCreator.ProcessCreationParameters params, IProgressMonitor monitor) throws ResourceDataModelException;

  /**
   * creates a new process with the given module
   * @param folder the folder within this IProjectProcessManager's resources
   * @param module the module of the new process
   * @param monitor to report progress
   * @return the newly created process
   * @throws ResourceDataModelException if the creation of the new resource fails 
   */
  public IProcess createProcess(IContainer folder, ComponentModule module, IProgressMonitor monitor) throws ResourceDataModelException;

  /** @return all process start elements */
  Set<ZObject> getProcessStarts();

  /**
   * @return the path to call this process start
   * @param sz - a start element model
   */
  String getProcessStartLink(ZObject sz);

  /** @return the path to call this process start as a readable link */
  String getHumanReadableProcessStartLink(ZObject sz);
  
  /**
   * Number of all process elements of the project
   */
  int countProcessElements(IProgressMonitor monitor);
  
  /**
   * Search a {@link BaseElement} within all processes of the current project.
   * 
   * @return the {@link By} to configure your search
   */
  ch.veltavan.ivy.process.model.search.By<BaseElement> search();
  
  /**
   * Search a {@link BaseElement} within all processes of the given {@link ProcessKind} type.
   * 
   * @return the {@link By} to configure your search
   */
  ch.veltavan.ivy.process.model.search.By<BaseElement> searchAll(ProcessKind kind);  
}
