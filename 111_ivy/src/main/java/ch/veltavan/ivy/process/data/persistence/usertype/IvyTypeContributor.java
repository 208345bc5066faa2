package ch.veltavan.ivy.process.data.persistence.usertype;

import java.util.List;

import org.hibernate.boot.model.TypeContributions;
import org.hibernate.boot.model.TypeContributor;
import org.hibernate.jpa.boot.spi.TypeContributorList;
import org.hibernate.service.ServiceRegistry;

/**
 * Makes the ivy date and time types known to the persistence provider, so that entity fields of
 * these types are mapped without a type annotation.
 */
public class IvyTypeContributor implements TypeContributor
{
  private static final TypeContributorList INSTANCE = () -> List.of(new IvyTypeContributor());

  /**
   * @return the contributors to pass as setting "hibernate.type_contributors"
   */
  public static TypeContributorList instance()
  {
    return INSTANCE;
  }

  @Override
  public void contribute(TypeContributions typeContributions, ServiceRegistry serviceRegistry)
  {
    typeContributions.contributeType(new DateUserType());
    typeContributions.contributeType(new DateTimeUserType());
    typeContributions.contributeType(new TimeUserType());
  }
}
