package ch.veltavan.naming;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class JndiUtil {

  public static void closeQuietly(Context context) {
    try {
      close(context);
    } catch (NamingException ex) {
      // intentionally do nothing!
    }
  }

  public static void close(Context context) throws NamingException {
    if (context == null) {
      return;
    }
    context.close();
  }

  public static void close(NamingEnumeration<?> ne) throws NamingException {
    if (ne == null) {
      return;
    }
    ne.close();
  }

  /**
   * @param attributeValue the Attribute-Value of the filter e.g. <i>(cn=&lt;AttributeValue&gt;)</i>
   * @return the escaped attribute value
   */
  public static String escapeFilterAttributeValue(String attributeValue) {
    if (attributeValue == null) {
      return null;
    }
    StringBuilder escapedValue = new StringBuilder(attributeValue.length() + 10);
    for (char ch : attributeValue.toCharArray()) {
      switch (ch) {
        case '*', ')', '(', '\\', '\u0000' -> {
          escapedValue.append('\\');
          if (ch < 0x10) {
            escapedValue.append('0');
          }
          escapedValue.append(Integer.toHexString(ch));
        }
        default -> escapedValue.append(ch);
      }
    }
    return escapedValue.toString();
  }

  public static String getAttributeValue(Attributes attributes, String attributeName) throws NamingException {
    Attribute attribute = attributes.get(attributeName);
    if (attribute == null) {
      return null;
    }

    Object value = attribute.get();
    if (value instanceof byte[] binary) {
      return Hex.encodeHexString(binary, false);
    }
    return value.toString();
  }

  /**
   * The fields AttributeType and AttributeDescription are not allowed to be empty
   *
   * @see #escapeFilterAttributeValue(String)
   * @param attributeName the attribute name to check
   * @return true if the attribute name is not blank
   */
  public static boolean isValidJndiAttributeName(String attributeName) {
    return StringUtils.isNotBlank(attributeName);
  }

  private static DirContext openDirContext(Hashtable<?, ?> environment) throws NamingException {
    return new InitialDirContext(environment);
  }

  private static LdapContext openLdapContext(Hashtable<?, ?> environment) throws NamingException {
    return new InitialLdapContext(environment, null);
  }

  public static DirContext openDirContext(JndiConfig jndiConfig) throws NamingException {
    return openDirContext(jndiConfig.createEnvironment());
  }

  public static LdapContext openLdapContext(JndiConfig jndiConfig) throws NamingException {
    return openLdapContext(jndiConfig.createEnvironment());
  }

  /**
   * If wrong encoded url characters are encoded (UTF8) properly.
   * <p>
   * ldap://host:389/ou=[Test]-ou,O=Muster SMS,L=Zürich|
   * ldap://host:389/ou=Z%FCrich_Support,ou=Group_%C3%84pfel,O=Muster_SMS
   * </p>
   *
   * @param wrongEncodedLdapUrl the ldap url to fix
   * @return Correct encoded ldap url
   */
  public static String fixWrongEncodedLdapUrl(String wrongEncodedLdapUrl) {
    StringBuilder builder= new StringBuilder(wrongEncodedLdapUrl.length() + 20);
    for (int pos=0; pos<wrongEncodedLdapUrl.length(); pos++) {
      char ch = wrongEncodedLdapUrl.charAt(pos);
      if (isLegalLdapUrlCharacter(ch)) {
        builder.append(ch);
      } else {
        try {
          builder.append(java.net.URLEncoder.encode(""+ch, "UTF8").replace("+", "%20"));
        } catch (UnsupportedEncodingException ex) {
          throw new RuntimeException(ex);
        }
      }
    }
    return builder.toString();
  }

  /**
   * @param ch a character in an ldapUrl
   * @return argument is a legal character in an ldap url
   */
  private static boolean isLegalLdapUrlCharacter(char ch) {
    String allowed = "=,+;.'-@&/$_()!~*:?\\%";
    if ((ch >= 'a' && ch <= 'z') ||
        (ch >= 'A' && ch <= 'Z') ||
        (ch >= '0' && ch <= '9') ||
        (allowed.indexOf(ch) >= 0)) {
      return true;
    }
    return false;
  }

}
