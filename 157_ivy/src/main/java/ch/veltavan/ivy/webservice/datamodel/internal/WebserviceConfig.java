/*
 * Holds one project's web service configuration as a generated node tree and loads it from and
 * saves it to the model's storage through the provider's marshaller. It also exposes that tree as
 * a tree of group and service configuration wrappers. Refresh replaces the internal node and
 * rebuilds the root wrapper over it, and save writes that same node back. Both refresh and save
 * first remove the storage's problem markers and add one if they fail. Every lookup walks the
 * wrapper tree from the root on each call, so nothing found is kept between calls.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceGroupConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceNodeConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.ObjectFactory;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigurationNode;
import ch.veltavan.util.GuidUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The WS configuration contains the technical informations of the configured
 * webservices.
 */

public class WebserviceConfig extends AbstractSavableResourceDataModel
    implements IWebserviceConfig
{
  /**
   * Supplies the marshaller used for both loading and saving.
   */
  private ProjectWebserviceProvider fProjectWebserviceProvider;
  /**
   * The generated model tree that is actually serialized; refresh replaces it, save writes it, and
   * the wrappers built here are constructed over it.
   */
  private WebServiceConfigurationNode fWebServiceConfigRootIntern;
  /**
   * Wrapper tree over the internal node, rebuilt by createRoot whenever the internal node is
   * replaced.
   */
  private WebServiceGroupConfiguration root;
  private ObjectFactory objectFactory = new ObjectFactory();
  
  public WebserviceConfig(IDataModelStorage storage,
          ProjectWebserviceProvider _projectWebserviceProvider)
  { 
    // The provider's getProvider() result is cast to WebserviceConfigManager, so this model only
    // works with providers whose manager is that class.
    super(storage, (WebserviceConfigManager) _projectWebserviceProvider.getProvider());
    fProjectWebserviceProvider = _projectWebserviceProvider;
    // Starts from an empty generated node so the model can be used before the first refresh.
    fWebServiceConfigRootIntern = objectFactory.createWebServiceConfigurationNode();
    //always loaded
    createRoot();     
  }

  /**
   * loads the webservice configuration from the storage
   *  
   * @exception ResourceDataModelException
   */
  @Override
  public void doRefresh() throws ResourceDataModelException 
  {
    // Declared outside the try so the finally block can close it, and it stays null if getContents
    // throws.
    InputStream stream = null;
    // Markers left by an earlier failure are removed first; a new one is added only if this load
    // fails.
    removeProblemMarker();
    try
    {
      stream = getStorage().getContents();
      loadWebServiceConfigurationFile(stream);
    }
    catch (Exception e)
    {
      createProblemMarker();      
      // Falls back from getMessage to getLocalizedMessage to toString, so the thrown exception
      // always carries a non-null message.
      String errMsg = e.getMessage();
      if (errMsg == null)
      {
        errMsg = e.getLocalizedMessage();
      }
      if (errMsg == null)
      {
        errMsg = e.toString();
      }    	
      throw new ResourceDataModelException(errMsg, e);
    }    
    finally
    {
      // Runs on success and on failure; a null stream, left when getContents threw, is accepted by
      // closeQuietly.
      IOUtils.closeQuietly(stream);  
    }
  }

  /**
   * removes problemmarker
   */
  private void removeProblemMarker()
  {
    try
    {
      // Removes only markers of exactly this type on the storage resource itself (no subtypes,
      // depth zero); a CoreException is ignored so marker handling never stops a load or save.
      getStorage().deleteMarkers("org.eclipse.core.resources.problemmarker",
              false, IResource.DEPTH_ZERO);
    }
    catch (CoreException ex)
    {
    }
  }

  /**
   * saves the webservice configuration in the storage  
   *  
   * @param monitor 
   * @exception ResourceDataModelException
   */  
  @Override
  public void doSave(IProgressMonitor monitor) throws ResourceDataModelException
  { 
    // Replaces a null monitor so getContentOutputStream always receives one.
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    OutputStream outputStream = null;
    try
    {
      removeProblemMarker();
      outputStream = getStorage().getContentOutputStream(monitor);
      saveWebServiceConfigurations(outputStream);
      // Transient state is cleared only after serialization succeeded, so a failed save leaves it
      // in place.
      clearTransientState();
      // Closing inside the try lets a failing close count as a failed save with a problem marker;
      // the finally close covers the paths where an earlier step threw.
      outputStream.close();
    }      
    catch (Exception ex)
    {
      createProblemMarker();
      throw new ResourceDataModelException(ex);
    }
    finally
    {
      IOUtils.closeQuietly(outputStream);  
    }
  }  

  /**
   * clear all transient informations from objects 
   */
  private void clearTransientState()
  {
    if (root != null)
    {
      root.clearTransientState();
    }
  }
  
  /**
   * creates a problemmarker
   */
  private void createProblemMarker()
  {
    try
    {
      // Failing to create or label the marker is swallowed so the original load or save error is
      // still the one thrown.
      IMarker marker = getStorage().createMarker(
              "org.eclipse.core.resources.problemmarker");
      marker.setAttribute(IMarker.MESSAGE,
              "Resource xxx problem");
    }
    catch (CoreException ex)
    {
    }
  }

  /**
   * load the webserviceconfigurationFile
   * 
   * @param inputStream
   * @exception ResourceDataModelException
   */
  private synchronized void loadWebServiceConfigurationFile(InputStream inputStream)
          throws ResourceDataModelException
  {    
    // Synchronized on the instance, as the save method is, so a load and a save of the same model
    // do not interleave.
    try 
    { 
      fWebServiceConfigRootIntern = (WebServiceConfigurationNode)
              fProjectWebserviceProvider.marshaller.load(inputStream);

      //create tree if not exists    
      if (fWebServiceConfigRootIntern == null)
      {
        // An empty source yields a fresh node with a newly generated id instead of an error.
        fWebServiceConfigRootIntern = new WebServiceConfigurationNode();
        fWebServiceConfigRootIntern.setId(GuidUtil.generateID());
      }
      
      WebServiceConfigurationConverter converter = new WebServiceConfigurationConverter(fWebServiceConfigRootIntern);
      // Upgrades the node to the latest format before wrappers are built, so the wrappers only see
      // the current format.
      converter.convertToLatest();
      // Rebuilds the wrapper tree over the newly loaded node; without this, root would still wrap
      // the previous node.
      createRoot();
    }
    catch (Exception ex)
    {
      throw new ResourceDataModelException(ex.toString(),ex);
    }        
  }
  
  private void createRoot()
  {
    // The root wrapper is created with a null parent.
    root = new WebServiceGroupConfiguration(this, null, fWebServiceConfigRootIntern);    
  }

  /**
   * saves the objects
   * 
   * @param out
   * @exception ResourceDataModelException
   */
  private synchronized void saveWebServiceConfigurations(OutputStream out)
          throws ResourceDataModelException
  {    
    try
    {          
      // Serializes the internal node, not the wrapper tree.
      fProjectWebserviceProvider.marshaller.save(fWebServiceConfigRootIntern, out);
    }
    catch (Exception ex)
    {
      throw new ResourceDataModelException(ex.getMessage(), ex);
    }
  }

  @Override
  public Set<IWebServiceConfiguration> getWebServiceConfigurations()
  {
    // A new set on each call, filled by a recursive walk from the root; its iteration order is
    // unspecified.
    Set<IWebServiceConfiguration> webServices = new HashSet<IWebServiceConfiguration>();
    addWebServices(getRootNode(), webServices);
    return webServices;
  }

  @Override
  public IWebServiceConfiguration findWebServiceConfiguration(String id)
  {
    // Rebuilds the full set on every call and returns the first match; StringUtils.equals is
    // null-safe, so a null id matches a service whose id is null.
    for (IWebServiceConfiguration configuration : getWebServiceConfigurations())
    {
      if (StringUtils.equals(configuration.getWebServiceInfo().getId(), id))
      {
        return configuration;
      }
    }
    return null;
  }

  /**
   * Depth-first: a node that is a service configuration is added and its children are still
   * walked, so services below other services are found too.
   */
  private void addWebServices(IWebServiceNodeConfiguration node, Set<IWebServiceConfiguration> webServices)
  {
    if (node instanceof IWebServiceConfiguration)
    {
      webServices.add((IWebServiceConfiguration)node);
    }
    for (IWebServiceNodeConfiguration child : node.getChildren())
    {
      addWebServices(child, webServices);
    }
  }

  @Override
  public IWebServiceGroupConfiguration getRootNode()
  {
    return root;
  }

  @Override
  public IWebServiceNodeConfiguration findNode(List<IWebServiceNodeConfiguration> path)
  {
    // Copied so that removing segments does not change the caller's list.
    LinkedList<IWebServiceNodeConfiguration> linkedPath = new LinkedList<IWebServiceNodeConfiguration>(path);
    // The path must start with the root; an empty path makes removeFirst throw
    // NoSuchElementException.
    IWebServiceNodeConfiguration segment = linkedPath.removeFirst();
    if(root.equals(segment))
    {
      // Example: for path [root, groupA, ws1], root is removed here, findChildNode matches groupA
      // among root's children, then ws1 among groupA's, and returns ws1 once the list is empty.
      return findChildNode(root, linkedPath);
    }
    return null;
  }
  
  private IWebServiceNodeConfiguration findChildNode(IWebServiceNodeConfiguration node, LinkedList<IWebServiceNodeConfiguration> path)
  {
    // An empty remaining path means this node is the target, so a path holding only the root
    // returns root.
    if (path.isEmpty())
    {
      return node;
    }
    IWebServiceNodeConfiguration segment = path.removeFirst();
    for (IWebServiceNodeConfiguration child : node.getChildren())
    {
      // Matching uses equals and follows the first equal child; if no child matches, the lookup
      // returns null without trying other branches.
      if (child.equals(segment))
      {
        return findChildNode(child, path);
      }
    }
    return null;
  }

  public void appendRootAsChildNodeOf(VirtualWebServiceGroupConfiguration globalRoot, String name)
  {
    // The new group is given the given name and the global root as parent, and is backed by the
    // same internal node that root wraps.
    globalRoot.add(new WebServiceGroupConfiguration(this, globalRoot, fWebServiceConfigRootIntern, name));
  }
  
  /**
   * Package-private access to the factory created together with this model.
   */
  ObjectFactory getObjectFactory()
  {
    return objectFactory;
  }
}
