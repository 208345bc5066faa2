/*
 * Describes the SSL section of the YAML configuration as Jackson-annotated public fields. The
 * field names become the property keys. A Client section holds a switch for accepting insecure
 * certificates, a trust store block and a key store block, and each block carries file, algorithm,
 * password, provider and type settings.
 */
package ch.veltavan.ivy.ssl.impl.schema;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

public class SslSchema
{
  public ClientSchema Client;

  /**
   * The generated schema lists TrustStore before KeyStore, whatever order the fields are declared
   * in.
   */
  @JsonPropertyOrder({"TrustStore", "KeyStore"})
  public static class ClientSchema
  {
    @JsonPropertyDescription("Manipulates the JVMs default SSLSocketFactory, so that untrusted (self signed or outdated)"
    + " certificates are silently accepted.\n"
    + "This could for instance be useful to generate a Webservice stub from an insecure WSDL location.")
    public boolean EnableInsecureSSL;

    @JsonPropertyDescription("A trust store is used to specify trusted server certificates or certificates of certification authorities.\n"
            + "An SSL client authenticates a server by using the certificates in a trust store.\n"
            + "Self signed or signed by an unknown certification authority can be added to this trustore.")
    public TrustStoreSchema TrustStore;
    @JsonPropertyDescription("A key store is used to read client keys (certificates).\n"
            + "This is only required if a remote server requests a client certificate in order to authenticate the client.")
    public KeyStoreSchema KeyStore;


    public static class TrustStoreSchema
    {
      /**
       * The defaultValue entries only describe defaults in the schema; Jackson does not put them
       * into the field, so a missing key leaves the field null.
       */
      @JsonProperty(defaultValue="configuration/truststore.p12")
      public String File;

      @JsonProperty(defaultValue="PKIX")
      public String Algorithm;

      @JsonPropertyDescription("Password to access the store. ")
      @JsonProperty(defaultValue="changeit") @Password
      public String Password;

      /**
       * Has no declared default, so it stays null when the key is absent.
       */
      public String Provider;

      @JsonProperty(defaultValue="PKCS12")
      public String Type;
    }

    public static class KeyStoreSchema
    {
      /**
       * A missing key leaves this false, because it is a primitive boolean with no declared
       * default.
       */
      public boolean UseCustom;

      @JsonProperty(defaultValue="configuration/keystore.p12")
      public String File;

      @JsonProperty(defaultValue="SunX509")
      public String Algorithm;

      @JsonPropertyDescription("Password to access the store. ")
      @JsonProperty(defaultValue="changeit") @Password
      public String Password;

      public String Provider;

      /**
       * Unlike the trust store Type, this field is also set in code, so a missing key still gives
       * PKCS12 after deserialization.
       */
      @JsonProperty(defaultValue="PKCS12")
      public String Type = "PKCS12";


      @JsonPropertyDescription("Password of the 'ivy' certificate. ")
      @JsonProperty(defaultValue="changeit") @Password
      public String KeyPassword;
    }
  }
}
