/*
 * Answers group membership and role questions by walking LDAP entries breadth-first through one
 * attribute. The members attribute leads downward from a group, the member-of attribute upward to
 * its parent groups. traverseGroups reads each queued entry's attribute, hands the names to a
 * visitor and, unless the mode is DIRECT, queues them in turn. Visitors collect names, map them to
 * roles, or end the walk by throwing a signal. The analyzedGroups set is shared by all calls on
 * one traverser.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.identity.jndi.IJndiSecuritySystemConstants.NestedGroupLookup;
import ch.veltavan.ivy.security.identity.jndi.dircontext.IDirContextAccess;
import ch.veltavan.ivy.security.identity.spi.RoleIdentity;
import ch.veltavan.log.Logger;
import ch.veltavan.naming.JndiUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;

import org.apache.commons.lang3.tuple.Pair;

class JndiGroupMemberTraverser {

  private static final Logger LOGGER = Logger.getLogger(JndiGroupMemberTraverser.class);

  /**
   * Names already read; an entry that comes up again, for example in a cycle where A lists B and B
   * lists A, is skipped instead of read twice.
   */
  private final Set<Name> analyzedGroups = new HashSet<>();

  private final IDirContextAccess context;
  private final JndiSecuritySystemConfig jndiConfig;
  /**
   * Only DIRECT is tested here; any other mode, MATCHING_RULE included, makes the walk follow
   * nested entries.
   */
  private final NestedGroupLookup traverseNestedGroups;
  private final LdapRoleMapping roleMapping;

  JndiGroupMemberTraverser(JndiSecuritySystemConfig jndiConfig, IDirContextAccess context, LdapRoleMapping roleMapping) {
    this.jndiConfig = jndiConfig;
    this.context = context;
    this.traverseNestedGroups = jndiConfig.getNestedGroupsLookup();
    this.roleMapping = roleMapping;
  }

  /**
   * Collects every name read during the walk, so in a non-DIRECT mode nested groups and their
   * members are all returned, in the order they were found.
   */
  Set<LdapName> getMembersOfGroup(LdapName userGroupName) throws NamingException {
    var visitor = new GroupMemberVisitor();
    traverseGroup(userGroupName, getGroupMembersAttribute(), visitor);
    return visitor.members;
  }

  boolean isUserMemberOfGroup(LdapName groupName, LdapName findUserJndiName) throws NamingException {
    return isMemberOfGroup(groupName, getGroupMembersAttribute(), findUserJndiName);
  }

  private String getGroupMembersAttribute() {
    return jndiConfig.getMembershipUserGroupMembersAttribute();
  }

  /**
   * Walks upward through the member-of attribute and reports whether findGroupJndiName is among
   * the ancestors; returns false in DIRECT mode or when that attribute name is not a valid JNDI
   * attribute name.
   */
  boolean isGroupMemberOfNestedGroups(LdapName groupName, LdapName findGroupJndiName) throws NamingException {
    if (traverseNestedGroups == NestedGroupLookup.DIRECT) {
      return false;
    }

    var groupMemberOfAttribute = getGroupMemberOfGroupAttribute();
    if (!JndiUtil.isValidJndiAttributeName(groupMemberOfAttribute)) {
      return false;
    }
    return isMemberOfGroup(groupName, groupMemberOfAttribute, findGroupJndiName);
  }

  /**
   * A match is signalled by GroupMemberFoundSignal thrown from the visitor, which ends the walk at
   * once; a walk that empties the queue means not found.
   */
  private boolean isMemberOfGroup(LdapName groupName, String groupMembersAttribute, LdapName memberToFind)
          throws NamingException {
    var visitor = new GroupMemberFinderVisitor(memberToFind);
    try {
      traverseGroup(groupName, groupMembersAttribute, visitor);
      return false; // not found
    } catch (GroupMemberFoundSignal signal) {
      return true;
    }
  }

  Set<RoleIdentity> getRolesOfGroup(LdapName groupName) throws NamingException {
    String groupMemberOfAttribute = getGroupMemberOfGroupAttribute();
    boolean validAttribute = JndiUtil.isValidJndiAttributeName(groupMemberOfAttribute);

    var visitor = new GroupRoleVisitor();
    // The start name is mapped here because the walk only visits names read from attributes.
    // Example: A is a member of B and B of C; in TRAVERSE mode the mapped roles of A, B and C are
    // collected, in DIRECT mode only that of A.
    visitor.visit(groupName); // visit parent group to read roles from its name mapping

    boolean traverseGroups = traverseNestedGroups != NestedGroupLookup.DIRECT && validAttribute;
    if (traverseGroups) {
      traverseGroup(groupName, groupMemberOfAttribute, visitor);
    }
    return visitor.roles;
  }

  private String getGroupMemberOfGroupAttribute() {
    return jndiConfig.getMembershipUserGroupMemberOfGroupAttribute();
  }

  private void traverseGroup(LdapName groupName, String groupMembersAttribute, IGroupMemberVisitor visitor)
          throws NamingException {
    var groupsToTraverse = new LinkedList<Pair<LdapName, LdapName>>();
    // left: current group, right: its parent groupName (to nicen log messages)
    groupsToTraverse.add(Pair.of(groupName, null));

    traverseGroups(groupsToTraverse, groupMembersAttribute, visitor);
  }

  protected void traverseGroups(Queue<Pair<LdapName, LdapName>> groupsToTraverse, String groupMembersAttribute,
          IGroupMemberVisitor visitor) throws NamingException {

    while (!groupsToTraverse.isEmpty()) {
      var firstElement = groupsToTraverse.poll();
      LdapName groupName = firstElement.getLeft();
      // Tested when a name is polled, not when it is queued, so a name may sit in the queue more
      // than once but is read only once.
      if (analyzedGroups.contains(groupName)) {
        continue;
      }
      analyzedGroups.add(groupName);
      LdapName parentGroupName = firstElement.getRight();

      var members = readGroupMembersAttribute(groupName, parentGroupName, groupMembersAttribute);
      visitor.visit(members);

      // In DIRECT mode nothing is queued, so only the start entry's own attribute values are
      // visited.
      if (traverseNestedGroups != NestedGroupLookup.DIRECT) {
        groupsToTraverse.addAll(members.stream()
                .map(member -> Pair.of(member, groupName))
                .collect(Collectors.toList()));
      }
    }
  }

  private Set<LdapName> readGroupMembersAttribute(Name groupName, Name parentUserGroupName,
          String groupMembersAttribute) throws NamingException {
    try {
      return context.readJndiAttributeAsNames(groupName, groupMembersAttribute);
    } catch (NameNotFoundException ex) {
      if (parentUserGroupName == null) {
        throw ex; // the start entry itself is unknown
      }
      LOGGER.warn("Could not find user group ''{0}''. It is referenced by the attribute ''{1}'' of user group ''{2}''",
              ex, groupName, groupMembersAttribute, parentUserGroupName);
      return Collections.emptySet();
    }
  }

  private interface IGroupMemberVisitor {

    void visit(LdapName name);

    /**
     * Loops over single visits; GroupRoleVisitor relies on this default, while the other visitors
     * override it.
     */
    default void visit(Set<LdapName> names) {
      for (var name : names) {
        visit(name);
      }
    }

  }

  private static class GroupMemberVisitor implements IGroupMemberVisitor {

    private final Set<LdapName> members = new LinkedHashSet<>();

    @Override
    public void visit(LdapName name) {
      members.add(name);
    }

    @Override
    public void visit(Set<LdapName> names) {
      members.addAll(names);
    }
  }

  private static class GroupMemberFinderVisitor implements IGroupMemberVisitor {

    private final LdapName memberToFind;

    public GroupMemberFinderVisitor(LdapName memberToFind) {
      this.memberToFind = memberToFind;
    }

    @Override
    public void visit(LdapName name) {
      if (name.equals(memberToFind)) {
        throw new GroupMemberFoundSignal();
      }
    }

    @Override
    public void visit(Set<LdapName> names) {
      if (names.contains(memberToFind)) {
        throw new GroupMemberFoundSignal();
      }
    }
  }

  /**
   * Unchecked so that it can leave visit, which declares no exceptions, and pass up through
   * traverseGroups to isMemberOfGroup.
   */
  private static class GroupMemberFoundSignal extends RuntimeException {}

  private class GroupRoleVisitor implements IGroupMemberVisitor {

    private final Set<RoleIdentity> roles = new LinkedHashSet<>();

    @Override
    public void visit(LdapName name) {
      var roleIdentity = roleMapping.get(name);
      if (roleIdentity != null) {
        roles.add(roleIdentity);
      }
    }
  }

}
