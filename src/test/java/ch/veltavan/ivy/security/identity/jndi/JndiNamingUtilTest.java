/*
 * Asserts the name built from the dotted user name: the first label becomes cn, the next ou, and
 * "CORP.com" matches the base despite its letter case.
 */
package ch.veltavan.ivy.security.identity.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.naming.ldap.LdapName;

import org.junit.jupiter.api.Test;

class JndiNamingUtilTest
{
  @Test
  void buildsTheUserNameOfADomainInOtherLetterCase() throws Exception
  {
    assertEquals(new LdapName("cn=jdoe,ou=sales,dc=corp,dc=com"),
            JndiNamingUtil.buildUserNamingAndDirectoryReferenceName("jdoe.sales.CORP.com", new LdapName("dc=corp,dc=com")));
  }
}
