package ch.veltavan.ivy.role;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class RoleUtil
{
  /**
   * Chooses which child lists a recursive search follows: sub roles only, members only, or both.
   */
  public enum ChildSearch
  {
    SUB_ROLE(IRole::getSubRoles), 
    MEMBER_ROLE(IRole::getRoleMembers),
    BOTH_ROLES(IRole::getChildRoles);

    private final Function<IRole, List<IRole>> childRoleProvider;

    private ChildSearch(Function<IRole, List<IRole>> childRoleProvider)
    {
      this.childRoleProvider = childRoleProvider;
    }

    private List<IRole> getChildren(IRole r)
    {
      return this.childRoleProvider.apply(r);
    }
  }

  /**
   * Searches for an role and its sub roles with a given identifier. Search is recursive.
   *
   * @param identifier
   *          of the role
   * @param startingFrom
   *          role
   * @param childSearch
   *          where children should be searched
   * @return true role or sub role with identifier found
   */
  public static boolean existsRoleOrSubRole(String identifier, IRole startingFrom, ChildSearch childSearch)
  {
    return findChildRole(identifier, startingFrom, childSearch) != null;
  }

  /**
   *
   * Searches for an role and its sub roles with a given identifier. Search is recursive.
   * @param identifier
   *          of the role
   * @param startingAt
   *          role
   * @param childSearch
   *          where children should be searched
   * @return the {@link IRole} with the given identifier or null
   */
  public static IRole findChildRole(String identifier, IRole startingAt, ChildSearch childSearch)
  {
    // The starting role itself counts as a match. The search ends only if the followed child links
    // form no cycle.
    if (startingAt.getIdentifier().equals(identifier))
    {
      return startingAt;
    }

    for (IRole r : childSearch.getChildren(startingAt)) {
      // Depth first in list order. The first match wins.
      if (r.getIdentifier().equals(identifier)) {
        return r;
      }
      IRole sub = findChildRole(identifier, r, childSearch);
      if (sub != null) {
        return sub;
      }
    }
    return null;
  }

  /**
   * Searches all roles (and its sub roles) of the import role which already exist within the role hierarchy.
   * Search for role duplicates is done by comparing identifiers.
   * Search is recursive.
   * 
   * @param existingRole
   *          which is checked
   * @param importRole
   *          which is to be checked for its role hierarchy for duplicates
   * @param childSearch
   *          where children should be searched
   * @return list of all identifiers which are already in hierarchy. Null if no duplicates are found
   */
  public static List<String> getDuplicateIdsForImport(IRole existingRole, IRole importRole, ChildSearch childSearch)
  {
    List<String> duplicates = new ArrayList<>();
    // check if import role already exists
    if (RoleUtil.existsRoleOrSubRole(importRole.getIdentifier(), existingRole, childSearch))
    {
      duplicates.add(importRole.getIdentifier());
    }

    // check if hierarchy under import role has elements that already exist
    for (IRole r : childSearch.getChildren(importRole)) {
      List<String> duplicatesSubRole = getDuplicateIdsForImport(existingRole, r, childSearch);
      if (duplicatesSubRole != null) {
        duplicates.addAll(duplicatesSubRole);
      }
    }
    // An empty result is returned as null, not as an empty list. The recursive call above relies
    // on this, and callers must check for null.
    return duplicates.size() > 0 ? duplicates : null;
  }

  /**
   * Returns a new mutable set with the role's own identifier and those of all its sub roles, but
   * not its members. Repeated identifiers collapse into one entry.
   */
  public static Set<String> getAllSubRoleIdentifiers(IRole role)
  {
    HashSet<String> roles = new HashSet<>();
    for (IRole subRole : role.getSubRoles())
    {
      roles.addAll(getAllSubRoleIdentifiers(subRole));
    }
    roles.add(role.getIdentifier());
    return roles;
  }
}
