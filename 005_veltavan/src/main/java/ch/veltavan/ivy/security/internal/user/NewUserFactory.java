package ch.veltavan.ivy.security.internal.user;

import ch.veltavan.ivy.security.user.NewUser;

import java.util.Locale;

public class NewUserFactory {

  /**
   * The system user of the engine. The SYSTEM user has its own session which
   * will be available with the {@code sessions.systemUser} method.
   */
  public static final NewUser SYSTEM = NewUser.create("SYSTEM")
    .fullName("System user")
    .toNewUser();

  /**
   * The developer user, created in developer and demo mode.
   */
  public static final NewUser DEVELOPER = NewUser.create("Developer")
    .clearTextPassword("Developer")
    .fullName("Developer user")
    .toNewUser();

  public static NewUser create(String userName, String fullUserName, String password, Locale language, String eMailAddress, String externalSecuritySystemName) {
    // The password goes through password(), not clearTextPassword(), so UserRepository.create
    // hashes it before storing.
    return NewUser.create(userName)
            .password(password)
            .fullName(fullUserName)
            .language(language)
            .mailAddress(eMailAddress)
            .externalName(externalSecuritySystemName)
            .toNewUser();
  }
}
