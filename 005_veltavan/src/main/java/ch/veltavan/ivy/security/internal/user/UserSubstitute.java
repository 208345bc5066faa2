/*
 * Represents one persisted substitution in which a substitute user stands in for a user, either
 * personally or for one role. Users and roles are resolved through the security manager from the
 * security member ids stored in the record. isActive combines isValid with the substitution type
 * and the user's absence. setSubstitutionType is permission-checked and rejects a permanent type
 * for role substitutions. Permission checks get their security context from the substituted user.
 */
package ch.veltavan.ivy.security.internal.user;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.SubstitutionType;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.UserSubstituteData;
import ch.veltavan.ivy.security.internal.role.Role;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;

import org.apache.commons.lang3.StringUtils;

class UserSubstitute extends PersistentClientObjectWithLongKey<UserSubstituteData>
        implements IUserSubstitute, IAuthorisable {

    /**
     * Kept because getters resolve users and roles lazily from stored ids on every call.
     */
    private final SecurityManager securityManager;

    public static IPersistentClientObjectProvider<UserSubstituteData, UserSubstitute> factory(
            SecurityManager securityManager) {
        return handle -> new UserSubstitute(securityManager, handle);
    }

    private UserSubstitute(SecurityManager securityManager, IPersistentObjectHandle<UserSubstituteData> handle) {
        super(securityManager.getPersistencyService(), UserSubstituteData.class, handle);
        this.securityManager = securityManager;
    }

    @Override
    public IUser getSubstituteUser() {
        return securityManager.findUser(getData().getSubstituteUserSecurityMemberId());
    }

    @Override
    public IRole getSubstitutionRole() {
        // An empty or null role id means a personal substitution, and then no role lookup is made.
        String id = getData().getSubstituteRoleSecurityMemberId();
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return securityManager.findRole(id);
    }

    /**
     * @return true when no role is set.
     */
    @Override
    public boolean isPersonallyOnly() {
        return StringUtils.isEmpty(getData().getSubstituteRoleSecurityMemberId());
    }

    @Override
    public String getDescription() {
        return getData().getDescription();
    }

    @Override
    public User getUser() {
        return securityManager.findUser(getData().getSecurityMemberId());
    }

    @Override
    public SubstitutionType getSubstitutionType() {
        return getData().getSubstitutionType();
    }

    @Override
    @PermissionCheck("SESSION (MATCHES THIS AND OWNS UserCreateOwnSubstitute PERMISSION) OR OWNS UserCreateSubstitute PERMISSION OR OWNS UserCreateSubstitute@SYSTEM PERMISSION")
    public void setSubstitutionType(final SubstitutionType type) {
        // This rule is checked before the permission check, so an invalid combination fails with
        // IllegalArgumentException even for callers who lack the permission.
        if ((type == SubstitutionType.PERMANENT) && StringUtils.isNotEmpty(getData().getSubstituteRoleSecurityMemberId())) {
            throw new IllegalArgumentException("Cannot add permanent substitution for role");
        }
        // The type is written through a data manipulator inside Secure, so the change is saved
        // only after the PermissionCheck expression passes.
        new Secure(this) { }.exec(() -> executeDataManipulator((transaction, data) -> data.setSubstitutionType(type)));
    }

    @Override
    public boolean isActive() {
        if (isValid()) {
            // An invalid substitution is never active. A valid one is active when it is PERMANENT,
            // or otherwise only while the substituted user is absent. For example, a valid
            // non-permanent substitution for a user who is present is inactive.
            if ((getSubstitutionType() == SubstitutionType.PERMANENT) || getUser().isAbsent()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isValid() {
        // A personal substitution is always valid. A role substitution stays valid only while the
        // substituted user still holds that role, so removing the role makes it invalid and
        // therefore inactive.
        IRole substitutionRole = getSubstitutionRole();
        if (substitutionRole == null) {
            return true;
        }
        return Role.isRoleOf(substitutionRole, getUser().getRoles());
    }

    @Override
    public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
        // The transaction argument is not used, and the context comes from the substituted user.
        return getUser().getSecurityContext();
    }
}
