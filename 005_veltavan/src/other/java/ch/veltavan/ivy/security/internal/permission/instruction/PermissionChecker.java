/*
 * Evaluates the permission rule named by a method's PermissionCheck annotation. The rule text is
 * parsed into an IPermissionInstruction once per annotation and cached. It is then executed
 * against a context holding the security manager, the object being authorised and the transaction.
 * A failed rule raises PermissionDeniedException unless PermissionCheckDisabler reports that
 * checks are not required. One instance can be shared by concurrent callers because the cache is a
 * concurrent map.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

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
   * Keyed by the annotation instance, so every method carrying an equal annotation reuses one
   * parsed instruction.
   */
  private final ConcurrentMap<PermissionCheck, IPermissionInstruction> permissionRules = new ConcurrentHashMap<>();

  private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;

  public PermissionChecker(ch.veltavan.ivy.security.internal.SecurityManager securityManager)
  {
    this.securityManager = securityManager;
  }

  public void checkPermission(IAuthorisable authorisable, Method method, IPersistentTransaction tx)
  {
    PermissionCheck permissionCheck = method.getDeclaredAnnotation(PermissionCheck.class);
    // Callers may only pass annotated methods; there is no default rule to fall back on.
    if (permissionCheck == null)
    {
      throw new IllegalStateException("Method must be annotated with " + PermissionCheck.class.getName());
    }
    
    IPermissionInstruction permissionRule = getPermissionRule(permissionCheck, tx);

    PermissionInstructionContext context = new PermissionInstructionContext(securityManager, authorisable, tx);
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Check permission rule ''{0}'' for method ''{1}''", permissionCheck.value(), method.toString());
    }
    // A passing rule returns at once, so the disabler is only consulted when the rule fails.
    if (permissionRule.execute(context))
    { 
      return;
    }
    
    if (!PermissionCheckDisabler.isPermissionCheckRequired())
    {
      return;
    }
    
    throw new PermissionDeniedException(securityManager.getCurrentExecutionContext(), method.toString(), permissionCheck.value());
  }

  private IPermissionInstruction getPermissionRule(PermissionCheck permissionCheck, IPersistentTransaction tx)
  {
    // computeIfAbsent parses only on the first miss, and the parser keeps the transaction of
    // whichever call caused that miss.
    return permissionRules.computeIfAbsent(permissionCheck, p -> parsePermissionRule(p.value(), tx));
  }

  private IPermissionInstruction parsePermissionRule(String permissionRule, IPersistentTransaction tx)
  {
    Parser parser = new Parser(new Scanner(new StringReader(permissionRule)));
    try
    {
      parser.securityManager = securityManager;
      parser.tx = tx;
      Symbol symbol = parser.parse();
      return (IPermissionInstruction)symbol.value;
    }
    catch (Exception ex)
    {
      throw new PersistencyException("Could not parse permission rule: " + permissionRule, ex);
    }
  }
}
