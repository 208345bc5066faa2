package ch.veltavan.ivy.security.role;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Names that stand for a security member chosen when a task is activated, not for a role: the
 * creator of the case (<code>CREATOR</code>), the system user (<code>SYSTEM</code>) and the users
 * of earlier tasks (<code>SELF</code>, <code>SELF1</code>, <code>SELF2</code>, ...). No role may
 * have such a name.
 */
public final class ReservedRoleNames {

  public static final Set<String> RESERVED = Set.of("CREATOR", "SYSTEM");
  public static final Pattern PATTERN = Pattern.compile("SELF[0-9]*");

  private ReservedRoleNames() {
  }

  /**
   * @param name a role name
   * @return true if no role may have the name
   */
  public static boolean isReserved(String name) {
    return RESERVED.contains(name) || PATTERN.matcher(name).matches();
  }
}
