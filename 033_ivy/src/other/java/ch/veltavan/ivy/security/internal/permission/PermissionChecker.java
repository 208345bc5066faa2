/*
 * Enforces the rule text of a method's PermissionCheck annotation against an authorisable object.
 * Each rule text is parsed once into an IPermissionInstruction tree and cached, and every check
 * runs that tree against a fresh PermissionInstructionContext built from the security manager, the
 * object and the transaction. A failed rule throws PermissionDeniedException unless
 * PermissionCheckDisabler reports that checks are not required.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.PermissionDeniedException;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheckDisabler;
import ch.veltavan.log.Logger;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import java_cup.runtime.Symbol;

public class PermissionChecker
{
  private static final Logger LOGGER = Logger.getPackageLogger(PermissionChecker.class);
  /**
   * Keyed by annotation instance; annotations compare by their member values, so methods with
   * equal PermissionCheck values share one parsed rule.
   */
  private final ConcurrentMap<PermissionCheck, IPermissionInstruction> fPermissionRules = new ConcurrentHashMap<>();
  private final ch.veltavan.ivy.security.internal.SecurityManager fSecurityManager;

  public PermissionChecker(ch.veltavan.ivy.security.internal.SecurityManager securityManager)
  {
    assert securityManager != null : "Parameter securityManager must not be null";
    fSecurityManager = securityManager;
  }

  public void checkPermission(IAuthorisable authorisable, Method method, IPersistentTransaction transaction)
  {
    PermissionCheck permissionCheck = method.getDeclaredAnnotation(PermissionCheck.class);
    if (permissionCheck == null)
    {
      throw new IllegalStateException("Method must be annotated with " + PermissionCheck.class.getName());
    }

    IPermissionInstruction permissionRule = getPermissionRule(permissionCheck, transaction);
    PermissionInstructionContext context = new PermissionInstructionContext(fSecurityManager, authorisable, transaction);

    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Check permission rule ''{0}'' for method ''{1}''", new Object[] {permissionCheck.value(), method.toString()});
    }

    if (permissionRule.execute(context))
    {
      return;
    }

    // A failing rule only throws when checks are required; otherwise the method returns just as if
    // the rule had passed.
    if (PermissionCheckDisabler.isPermissionCheckRequired())
    {
      throw new PermissionDeniedException(fSecurityManager.getCurrentExecutionContext(), method.toString(), permissionCheck.value());
    }
  }

  private IPermissionInstruction getPermissionRule(PermissionCheck permissionCheck, IPersistentTransaction transaction)
  {
    // The transaction of the first call for a rule is the one handed to the parser, and later
    // calls reuse that tree whatever transaction they pass. A parse failure stores nothing, so a
    // bad rule is parsed again, and fails again, on each call.
    return fPermissionRules.computeIfAbsent(permissionCheck,
            p -> parsePermissionRule(p.value(), transaction));
  }

  private IPermissionInstruction parsePermissionRule(String permissionRule, IPersistentTransaction transaction)
  {
    var scanner = new Scanner(new StringReader(permissionRule));
    var parser = new Parser(scanner);

    try
    {
      parser.securityManager = fSecurityManager;
      parser.transaction = transaction;
      Symbol idSym = parser.parse();
      return (IPermissionInstruction)idSym.value;
    }
    catch (Exception ex)
    {
      throw new PersistencyException("Could not parse permission rule: " + permissionRule, ex);
    }
  }
}
