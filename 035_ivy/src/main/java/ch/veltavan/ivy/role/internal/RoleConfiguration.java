/*
 * Holds one role tree as a savable resource data model. `load` parses a stream into `Role` data
 * through the manager's serializer, resets the wrapper cache and wraps the root, and `write`
 * serializes the root's data back. Lookups and existence checks walk the tree from the root
 * through `RoleUtil`. Every `RoleImpl` edit reports back through `roleChanged`, so the base class
 * can mark the model changed. Import checks a file's tree against existing identifiers, removes
 * clashing roles from the current tree, then grafts the imported data under a chosen parent.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.RoleUtil;
import ch.veltavan.ivy.role.internal.model.Role;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

public class RoleConfiguration extends AbstractSavableResourceDataModel implements IRoleConfiguration
{
  /**
   * Identifier given to the root that `initDefaultRole` builds; the import code compares against
   * the same text written as a literal.
   */
  public final static String ROOT_ROLE_NAME = "Everybody";

  private RoleImpl rootRole;
  /**
   * Handed to every `RoleImpl` through `getRoleImplCache`, so repeated `getSubRoles` calls return
   * the same wrapper for the same data object.
   */
  private final RoleImplCache roleImplCache = new RoleImplCache(this);
  public RoleConfiguration(IDataModelStorage storage, RoleConfigurationManager manager)
  {
    super(storage, manager);
  }

  private RoleConfigurationManager getManager()
  {
    return (RoleConfigurationManager)getProvider();
  }

  public void load(InputStream in) throws IOException, ResourceDataModelException 
  {
    try 
    {
      Role roleData = getManager().serializer().load(in);
      // The cache is cleared before wrapping, so wrappers of the previous tree stay unmapped; the
      // new tree's wrappers are created lazily as it is walked.
      roleImplCache.clearCache();
      rootRole = roleImplCache.getRoleImpl(roleData);
    }
    catch (JAXBException ex) 
    {
      throw new ResourceDataModelException(ex);
    }
  }

  public void write(OutputStream out) throws IOException, ResourceDataModelException 
  {
    try 
    {
      // Only the root's data is passed because every other role is nested inside it, so the whole
      // tree is written.
      getManager().serializer().save(rootRole.getData(), out);
    }
    catch (JAXBException ex) 
    {
      throw new ResourceDataModelException("Could not save role configuration", ex);
    }
  }

  @Override
  public IRole getRootRole() 
  {
    return rootRole;
  }

  @Override
  public IRole findRole(String identifier)
  {
    return RoleUtil.findChildRole(identifier, rootRole, RoleUtil.ChildSearch.SUB_ROLE);
  }  

  @Override
  public boolean checkRoleExists(String identifier)
  {
    return RoleUtil.existsRoleOrSubRole(identifier, rootRole, RoleUtil.ChildSearch.SUB_ROLE);
  }

  /**
   * Builds a root with just its identifier and no sub roles, wrapped through the cache exactly
   * like a loaded root.
   */
  protected void initDefaultRole() 
  {
    Role data = getManager().createRoleObject();
    data.setIdentifier(ROOT_ROLE_NAME);
    rootRole = roleImplCache.getRoleImpl(data);
  }

  @Override
  public IRole createNewRole(String identifier, String displayName)
  {
    IRole newRole = createNewRole();
    newRole.setIdentifier(identifier);
    newRole.setDisplayName(displayName);
    return newRole;
  }

  @Override
  public IRole createNewRole()
  {
    // The new role bypasses the cache and is not attached to the tree; callers attach it with
    // `addSubRole`. Its setters already call `roleChanged`, so even the two-argument overload
    // marks this model changed.
    return new RoleImpl(getManager().createRoleObject(), this);
  }

  @Override
  public void exportRoles(IRole role, File file) throws Exception
  {
    try
    {
      try(OutputStream out = Files.newOutputStream(file.toPath()))
      {
        // The cast requires a `RoleImpl`. Any exception, whether a cast, I/O or serializer
        // failure, is rethrown wrapped as "Role export failed".
        getManager().serializer().save(((RoleImpl)role).getData(), out);
      }
    }
    catch (Exception ex) 
    {
      throw new Exception("Role export failed", ex);
    }
  }
  
  @Override
  public List<String> getFileImportProblems(File file) throws Exception
  {
    try(InputStream in = Files.newInputStream(file.toPath()))
    {
      // The parsed tree is wrapped without the cache only so it can be walked through `IRole`. The
      // result is null, not an empty list, when no identifier clashes.
      IRole importRole = new RoleImpl(getManager().serializer().load(in), this);
      return getDuplicateIdsForImport(importRole);
    }
    catch (JAXBException ex) 
    {
      throw new Exception("Cannot parse or read file for import validation", ex);
    }
  }
  
  @Override
  public int importRolesFromFile(File file, IRole parent) throws Exception
  {
    try(InputStream in = Files.newInputStream(file.toPath()))
    {
      Role importRole = getManager().serializer().load(in);
      RoleImpl importIRole = new RoleImpl(importRole, this);
      List<String> conflicts = getDuplicateIdsForImport(importIRole);
      // Conflicting roles are deleted before grafting. The loop walks from the target parent up
      // to, but not including, the root. If the parent or an ancestor has a clashing identifier,
      // deleting it would detach the target, so the import is refused. Example: the existing tree
      // is Everybody > A > B, the target is B and the file contains A; A is found among the
      // conflicts and the call throws.
      if ( conflicts != null ) 
      {
        for (IRole r = parent; r != null && r != rootRole; r = r.getParentRole())
        {
          if ( conflicts.contains(r.getIdentifier()) )
          {
            throw new Exception("Cannot import roles: the target parent role or one of its ancestors occurs in the import");
          }
        }
        deleteSubRoles(rootRole.getData(), conflicts);
      }

      Role parentR = ((RoleImpl)parent).getData();
      
      // when Everybody is the root we just want to add its children as part of the import
      if ("Everybody".equals(importRole.getIdentifier()))
      {
        parentR.getSubRoles().addAll(importRole.getSubRoles());
      }
      else
      {
        parentR.getSubRoles().add( importRole );
      }
      
      roleChanged((RoleImpl)parent);
      // The count covers all descendants of the imported top role but not the top itself. Example:
      // top X with children Y and Z, where Y holds W, gives 2 + 1 = 3.
      return importIRole.getSubRolesCountRecursive();
    }
    catch (JAXBException ex) 
    {
      throw new Exception("Cannot parse or read file for import validation", ex);
    }
  }
  
  /* package */void roleChanged(RoleImpl role)
  {
    // Forwards the changed wrapper to the base class's change tracking.
    setChanged(role);
  }

  /**
   * Recursively collects every identifier in the import tree that already exists under the current
   * root, skipping the literal root name. The result is null when nothing clashes, so callers test
   * for null rather than emptiness.
   */
  private List<String> getDuplicateIdsForImport(IRole importRole)
  {
    ArrayList<String> duplicates = new ArrayList<String>();
    if ( checkRoleExists(importRole.getIdentifier()) && !"Everybody".equals(importRole.getIdentifier()) ) 
    {
      duplicates.add(importRole.getIdentifier());
    }
    for (IRole r : importRole.getSubRoles())
    {
      List<String> duplicatesSubRole = getDuplicateIdsForImport(r);
      if ( duplicatesSubRole != null ) 
      {
        duplicates.addAll(duplicatesSubRole);
      }
    }
    return ( duplicates.size() > 0 ?  duplicates : null );
  }

  /**
   * A matching role is removed together with its whole subtree and is not descended into; the
   * iterator's own `remove` keeps the traversal valid. The root itself is never checked.
   */
  private void deleteSubRoles(Role parent, List<String> identifiers)
  {
    Iterator<Role> iter = parent.getSubRoles().iterator();
    while ( iter.hasNext() )
    {
      Role r = iter.next();
      if ( identifiers.contains(r.getIdentifier()) )
      {
        iter.remove();
      }
      else
      {
        deleteSubRoles(r, identifiers);
      }
    }
  }
  
  /* package */RoleImplCache getRoleImplCache()
  {
    return roleImplCache;
  }
}
