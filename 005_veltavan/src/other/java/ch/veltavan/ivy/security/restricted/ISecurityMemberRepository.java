/*
 * Declares lookups, filter building, creation and listing of security members. Guice binds it to
 * SecurityMemberRepository by default, and instance resolves it from the global injector. The
 * nested record carries the options for createFilter. A caller fills its builder and calls
 * toOptions, which requires a substitute inclusion. The column and onlyUsers flag are optional.
 */
package ch.veltavan.ivy.security.restricted;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMemberRepository;
import ch.veltavan.logicalexpression.BooleanExpression;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.Optional;

@ImplementedBy(SecurityMemberRepository.class)
public interface ISecurityMemberRepository {

  record SecurityMemberFilterOptions(ColumnName column, IUserToken.SubstituteInclusion substitute, boolean onlyUsers) {

    public static Builder create() {
      return new Builder();
    }

    /**
     * Not thread-safe state; build one options value per builder and call toOptions last.
     */
    public static class Builder {
      private ColumnName column;
      private IUserToken.SubstituteInclusion substitute;
      private boolean onlyUsers;

      public Builder column(ColumnName column) {
        this.column = column;
        return this;
      }

      public Builder substitute(IUserToken.SubstituteInclusion substitute) {
        this.substitute = substitute;
        return this;
      }

      /**
       * The flag can only be switched on; without this call it stays false.
       */
      public Builder onlyUsers() {
        this.onlyUsers = true;
        return this;
      }

      public SecurityMemberFilterOptions toOptions() {
        // substitute is the only required field and is checked here; column may stay null.
        API.checkParameterNotNull(this.substitute, "substitute");
        return new SecurityMemberFilterOptions(column, substitute, onlyUsers);
      }
    }
  }

  ISecurityMember findById(String id);

  /**
   * Tries to find a security member by id
   * 
   * @param id the id of the security member
   * @return the security member or {@link Optional#empty()} if no such member exists
   */
  Optional<IInternalSecurityMember> findInternalById(String id);

  IInternalSecurityMember findByMemberName(long securitySystemId, String memberName);

  /**
   * The filter depends on the user token and on the options' substitute inclusion, column and
   * user-only flag.
   */
  BooleanExpression createFilter(IUserToken userToken, SecurityMemberFilterOptions securityMemberFilterOptions);

  String create(long destinationSecuritySystemId, String newMemberName);

  List<IInternalSecurityMember> allOfSecuritySystem(long destinationSecuritySystemId);

  List<ISecurityMember> allRelatedTo(Association userPermissions, Object user);

  List<ISecurityMember> allRelatedToWithUnknown(Association userPermissions, Object user);

  static ISecurityMemberRepository instance() {
    return DiCore.getGlobalInjector().getInstance(ISecurityMemberRepository.class);
  }
}
