/*
 * Asserts the reference name built from a dotted user name whose context part "CORP.example"
 * differs from the base only in letter case: cn, then ou, then the base.
 */
package ch.veltavan.ivy.security.internal.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.naming.ldap.LdapName;

import org.junit.jupiter.api.Test;

class JndiNamingUtilTest
{
  @Test
  void buildsTheUserNameOfAContextInOtherLetterCase() throws Exception
  {
    assertEquals(new LdapName("cn=jdoe,ou=sales,dc=corp,dc=example"),
            JndiNamingUtil.buildUserNamingAndDirectoryReferenceName("jdoe.sales.CORP.example", new LdapName("dc=corp,dc=example")));
  }
}
