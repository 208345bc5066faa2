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

/**
 * Guice uses SecurityMemberRepository when no explicit binding is configured.
 */
@ImplementedBy(SecurityMemberRepository.class)
public interface ISecurityMemberRepository
{

  /**
   * Gets a security member via its id
   * @param id
   * @return the security member for this id or null
   */
  ISecurityMember findById(String id);

  /**
   * Gets a security member via its id
   * @param id
   * @return the security member for this id, if any
   */
  Optional<IInternalSecurityMember> findInternalById(String id);

  /**
   * Find a security member in a specific security system that has the given member name.
   *
   * @param securitySystemId the ID of the security system
   * @param memberName the name of the member
   * @return an {@link IInternalSecurityMember member} or null if no member with this name exists in the security
   *         system
   */
  public IInternalSecurityMember findByMemberName(long securitySystemId, String memberName);

  /**
   * Generate a boolean expression to filter (IUser or ISecurityMember)
   *
   * @param userToken authentication scope
   * @param filterOptions options to control the result of this filter
   * @return filter criteria as a boolean expression
   */
  BooleanExpression createFilter(IUserToken userToken, SecurityMemberFilterOptions filterOptions);

  /**
   * Persists a new security member to the system's persistence layer.
   *
   * @param name name of the new member
   * @return uuid of the created member
   */
  String create(long securitySystemId, String name);

  List<IInternalSecurityMember> allOfSecuritySystem(long securitySystemId);

  /**
   * Find all members related to the given object through the given association
   * @param association
   * @param memberId
   * @return list of security members
   */
  List<ISecurityMember> allRelatedTo(Association association, Object memberId);

  List<ISecurityMember> allRelatedToWithUnknown(Association association, Object memberId);

  static ISecurityMemberRepository instance()
  {
    // Asks the global injector on every call, so the result depends on the binding that is current
    // then.
    return DiCore.getGlobalInjector().getInstance(ISecurityMemberRepository.class);
  }

  /**
   * Options to control the result of {@link ISecurityMemberRepository#createFilter(IUserToken, SecurityMemberFilterOptions)}
   * 
   * @see #create()
   * @param column if set then this column acts as the security member id for the filter
   * @param substitute setting to control the result based on substitute users
   * @param onlyUsers when set that only a users should be included
   */
  record SecurityMemberFilterOptions(ColumnName column, IUserToken.SubstituteInclusion substitute, boolean onlyUsers)
  {

    /**
     * A fresh builder starts with column and substitute null and onlyUsers false.
     */
    public static Builder create()
    {
      return new Builder();
    }

    public static class Builder
    {

      private ColumnName column;
      private IUserToken.SubstituteInclusion substitute;
      private boolean onlyUsers;

      /**
       * Set the related security member id column (e.g. joined from another database table)
       * 
       * @param column
       * @return {@link SecurityMemberFilterOptions} builder
       */
      public Builder column(ColumnName column)
      {
        this.column = column;
        return this;
      }

      public Builder substitute(IUserToken.SubstituteInclusion substitute)
      {
        this.substitute = substitute;
        return this;
      }

      /**
       * One-way switch; nothing on the builder resets it to false.
       */
      public Builder onlyUsers()
      {
        this.onlyUsers = true;
        return this;
      }

      /**
       * @return {@link SecurityMemberFilterOptions} with all given options
       */
      public SecurityMemberFilterOptions toOptions()
      {
        // Substitute is the only mandatory option and is rejected while still null; column may
        // stay null.
        API.checkParameterNotNull(substitute, "substitute");
        // Each call builds a new record from the current builder fields, so one builder can
        // produce several options.
        return new SecurityMemberFilterOptions(column, substitute, onlyUsers);
      }
    }
  }
}
