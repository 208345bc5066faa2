package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.internal.jndi.dircontext.IDirContextAccess;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Helper class capable to traverse nested JNDI groups
 */
class JndiGroupMemberTraverser
{
  private final static Logger LOGGER = Logger.getLogger(JndiGroupMemberTraverser.class);

  /**
   * Shared by every traversal of this instance, so a later call skips groups read by an earlier
   * one. Also stops cyclic group references from looping.
   */
  private final Set<Name> analyzedGroups = new HashSet<Name>();
  private final IDirContextAccess context;
  private final JndiSecuritySystem securitySystem;
  private final IPersistentTransaction transaction;
  /**
   * Read once at construction. Later changes to the setting do not affect this instance.
   */
  private boolean traverseNestedGroups;

  JndiGroupMemberTraverser(IPersistentTransaction transaction, JndiSecuritySystem securitySystem, IDirContextAccess context)
  {
    this.securitySystem = securitySystem;
    this.context = context;
    this.transaction = transaction;
    traverseNestedGroups = securitySystem.getConfigurationPropertyBooleanValue(transaction,
            "JndiAAA.TraverseNestedGroups");
  }
  
  /**
   * Traverses the declared group members of the specified <code>userGroupName</code> and
   * collects all members of the group.
   * Members found will be added to the result set. In case a configuration permits traversal
   * of nested groups, nested members will be traversed. Circular reference between groups
   * ensure that each group is traversed only once and the method terminates.
   * 
   * @param userGroupName not null
   * @return members of the user group; not null
   * @throws NamingException if any naming error occurred while visiting the group members of the group and it's nested groups
   */
  Set<Name> getMembersOfGroup(Name userGroupName) throws NamingException
  {
    // Every member name is recorded, including nested groups themselves, in encounter order.
    GroupMemberVisitor visitor = new GroupMemberVisitor();
    traverseGroup(userGroupName, getGroupMembersAttribute(), visitor);
    return visitor.members;
  }

  /**
   * Traverses the declared group members of the specified <code>groupName</code>. This check
   * returns <code>true</code> as soon the specified  user is found in the group 
   * or in a nested group (configuration permitting). 
   * Nested groups will be traversed, but circular reference between groups
   * are ensured to visit each nested group only once.

   * @param groupName should be a valid name of a group; not <code>null</code>
   * @param findUserJndiName JNDI name of a user to find, not <code>null</code>
   * @return <code>true</code> if the specified user was found, <code>false</code> if not
   * @throws NamingException in case traversing the group members found an error
   */
  boolean isUserMemberOfGroup(Name groupName, Name findUserJndiName) throws NamingException
  {
    return isMemberOfGroup(groupName, getGroupMembersAttribute(), findUserJndiName);
  }
  
  private String getGroupMembersAttribute()
  {
    return securitySystem.getConfigurationPropertyValue(transaction, "JndiAAA.UserGroupMembersJndiAttribute");
  }

  /**
   * Traverses all declared group members of the specified group <code>groupName</code>. This check
   * returns <code>true</code> as soon the <code>findGroupJndiName</code> is found 
   * in the group or one of its nested groups (when configuration permits to traverse it). 
   * Nested groups will be traversed, but circular reference between groups
   * ensure that each nested group is visited only once.
   * 
   * @param groupName JNDI name of potential group in which the nested member is traversed for, not <code>null</code>
   * @param findGroupJndiName JNDI name of the group to find, not <code>null</code>; can't be traversed of nested groups
   * @return <code>true</code> if the specified group was found in as group member of <code>groupName</code>
   * @throws NamingException if any naming error occurred
   */
  boolean isGroupMemberOfNestedGroups(Name groupName, Name findGroupJndiName) throws NamingException
  {
    // With nested traversal off this returns false even when the group is referenced directly.
    if (!traverseNestedGroups)
    {
      return false;
    }

    String groupMemberOfAttribute = getGroupMemberOfGroupAttribute();
    // An unusable attribute name is treated as "not a member" rather than as an error.
    if (!JndiUtil.isValidJndiAttributeName(groupMemberOfAttribute))
    {
      return false;
    }

    return isMemberOfGroup(groupName, groupMemberOfAttribute, findGroupJndiName);
  }
  
  private boolean isMemberOfGroup(Name groupName, String groupMembersAttribute, Name memberToFind) throws NamingException
  {
    // The visitor throws as soon as the member is seen. Emptying the queue without that means not
    // found.
    GroupMemberFinderVisitor visitor = new GroupMemberFinderVisitor(memberToFind);
    try
    {
      traverseGroup(groupName,groupMembersAttribute, visitor);
      return false;
    }
    catch (GroupMemberFoundSignal signal)
    {
      return true;
    }
  }
  
  /**
   * Traverses all declared roles of the specified group <code>groupName</code>. Nested groups will be traversed, 
   * but circular reference between groups ensure that each nested group is visited only once.
   * In case no configuration tells to traverse nested groups only roles of the first group are found.

   * @param groupName JNDI name of group to traverse for roles, not <code>null</code>
   * @return all roles directly assigned to the group or indirectly assigned via nested groups
   * @throws NamingException if any naming error occurred
   */
  Set<IRole> getRolesOfGroup(Name groupName) throws NamingException
  {
    String groupMemberOfAttribute = getGroupMemberOfGroupAttribute();
    boolean validAttribute = JndiUtil.isValidJndiAttributeName(groupMemberOfAttribute);
    
    GroupRoleVisitor visitor = new GroupRoleVisitor();
    // The start group's own roles come first. visit always returns true, so the memberOf traversal
    // follows whenever it is enabled and the attribute is valid.
    if (visitor.visit(groupName))
    {
      if (traverseNestedGroups && validAttribute)
      {
        traverseGroup(groupName, groupMemberOfAttribute, visitor);
      }
    }

    return visitor.roles;
  }
  
  private String getGroupMemberOfGroupAttribute()
  {
    return securitySystem.getConfigurationPropertyValue(transaction, "JndiAAA.UserGroupMemberOfJndiAttribute");
  }
  
  private void traverseGroup(Name groupName, String groupMembersAttribute, IGroupMemberVisitor visitor) throws NamingException
  {
    Queue<Pair<Name, Name>> groupsToTraverse = new LinkedList<Pair<Name, Name>>();
    // A null parent marks the start group, so a missing start group is rethrown instead of being
    // logged.
    groupsToTraverse.add(Pair.<Name, Name> of(groupName, null));
    traverseGroups(groupsToTraverse, groupMembersAttribute, visitor);
  }
  
  /*
   * Queue based traversal: each entry holds a group and the group referencing it.
   * Every group is read only once.
   */
  protected void traverseGroups(Queue<Pair<Name, Name>> groupsToTraverse, String groupMembersAttribute,
          IGroupMemberVisitor visitor) throws NamingException
  {
    while (!groupsToTraverse.isEmpty())
    {
      Pair<Name, Name> pair = groupsToTraverse.poll();
      
      Name groupName = pair.getLeft();
      // The duplicate check happens when an entry is polled, not when it is queued. A group may be
      // queued several times but is read only once.
      if (analyzedGroups.contains(groupName))
      {
        continue;
      }
      
      analyzedGroups.add(groupName);
      
      Name parentGroupName = pair.getRight();
      Attribute attribute = readGroupMembersAttribute(groupName, parentGroupName, groupMembersAttribute);
      if (attribute == null)
      {
        continue;
      }
      
      NamingEnumeration<?> namingEnumeration = null;
      try
      {
        namingEnumeration = attribute.getAll();
        while(namingEnumeration.hasMoreElements())
        {
          String userOrGroupMemberJndiName = (String)namingEnumeration.nextElement();

          Name member = JndiNamingUtil.parseJndiName(userOrGroupMemberJndiName);
          if (member == null)
          {
            continue;
          }
          
          // Members are queued only with nested traversal on, so otherwise only the start group is
          // read. User members are queued too and read with the same attribute.
          if (visitor.visit(member) && traverseNestedGroups)
          {
            groupsToTraverse.add(Pair.of(member, groupName));
          }
        }
      }
      finally
      {
        // Runs even when a visitor throws to signal a match.
        JndiUtil.close(namingEnumeration);
      }
    }
  }

  private Attribute readGroupMembersAttribute(Name groupName, Name parentUserGroupName, String groupMembersAttribute) throws NamingException
  {
    try
    {
      return context.readJndiAttribute(groupName, groupMembersAttribute);
    }
    catch (NameNotFoundException ex)
    {
      // A missing start group is the caller's error. A missing nested reference is only logged and
      // skipped.
      if (parentUserGroupName == null)
      {
        throw ex;
      }
      LOGGER.warn("Could not find user group ''{0}''. It is referenced by the attribute ''{1}'' of user group ''{2}''",
              ex, groupName, groupMembersAttribute, parentUserGroupName);
    }
    return null;
  }
  
  private interface IGroupMemberVisitor
  {
    public boolean visit(Name groupMember);
  }
  
  private class GroupMemberVisitor implements IGroupMemberVisitor
  {
    private Set<Name> members = new LinkedHashSet<Name>();
    
    @Override
    public boolean visit(Name member)
    {
      members.add(member);
      return true; // always traverse nested groups
    }
  }
  
  private class GroupMemberFinderVisitor implements IGroupMemberVisitor
  {
    private Name memberToFind;

    public GroupMemberFinderVisitor(Name memberToFind)
    {
      this.memberToFind = memberToFind;
    }

    @Override
    public boolean visit(Name member)
    {
      if (member.equals(memberToFind))
      {
        // Unchecked, so it can leave visit(), which declares no exceptions, and unwind to
        // isMemberOfGroup.
        throw new GroupMemberFoundSignal();
      }
      return true;
    }
  }

  private class GroupRoleVisitor implements IGroupMemberVisitor
  {
    private Set<IRole> roles = new LinkedHashSet<IRole>();

    @Override
    public boolean visit(Name member)
    {
      // null means no roles are mapped to the group. The traversal continues either way.
      List<IRole> rolesOfGroup = securitySystem.getJndiRolesForANamingAndDirectoryUserGroup(transaction, member);
      if (rolesOfGroup != null)
      {
        for (IRole role : rolesOfGroup)
        {
          roles.add(role);
        }
        return true;
      }
      return true;
    }

  }

  /**
   * Control flow only; always caught in isMemberOfGroup.
   */
  private static class GroupMemberFoundSignal extends RuntimeException {
  }
}
