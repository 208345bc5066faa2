/*
 * Registers a generic field as the search target of the bean accessor finder. It then feeds
 * checkMatch a bean symbol typed as the nested test bean and a property symbol of the same name
 * with a parameterized List signature, and expects one match. The set returned by findMatchesOf is
 * read after checkMatch, so the finder must add to that same set. The Eclipse project and file are
 * dynamic proxies.
 */
package ch.veltavan.ivy.dialog.jsf.internal.el.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jst.jsf.context.symbol.IBeanInstanceSymbol;
import org.eclipse.jst.jsf.context.symbol.IBeanPropertySymbol;
import org.eclipse.jst.jsf.context.symbol.IJavaTypeDescriptor2;
import org.eclipse.jst.jsf.context.symbol.SymbolFactory;
import org.junit.jupiter.api.Test;

class BeanAttributeAccessorFinderTest
{
  /**
   * Only the field items is searched for; its generic type is what the property signature below
   * has to match.
   */
  static class Bean
  {
    List<String> items;
  }

  @Test
  void genericFieldIsMatched() throws Exception
  {
    IProject project = proxy(IProject.class, null);
    IFile file = proxy(IFile.class, project);
    BeanAttributeAccessorFinder finder = new BeanAttributeAccessorFinder("#{1}", file);
    Set<IIvyScriptSearchService.Match> matches = finder.findMatchesOf(Set.of(Bean.class.getDeclaredField("items")));

    IBeanInstanceSymbol bean = SymbolFactory.eINSTANCE.createIBeanInstanceSymbol();
    // Binary name of the nested class, so the signature carries the dollar separator.
    bean.setTypeDescriptor(descriptor(Signature.createTypeSignature(Bean.class.getName(), true)));
    IBeanPropertySymbol items = SymbolFactory.eINSTANCE.createIBeanPropertySymbol();
    items.setName("items");
    items.setTypeDescriptor(descriptor("Ljava.util.List<Ljava.lang.String;>;"));
    finder.checkMatch(bean, items, 0);

    assertEquals(1, matches.size());
  }

  private static IJavaTypeDescriptor2 descriptor(String signature)
  {
    IJavaTypeDescriptor2 descriptor = SymbolFactory.eINSTANCE.createIJavaTypeDescriptor2();
    descriptor.setTypeSignatureDelegate(signature);
    return descriptor;
  }

  private static <T> T proxy(Class<T> type, IProject project)
  {
    // hashCode and equals use identity so the proxies behave in hash based collections. getProject
    // returns the given project, which is null for the project proxy itself, and every other
    // method returns null.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> switch (method.getName())
    {
      case "hashCode" -> System.identityHashCode(p);
      case "equals" -> p == args[0];
      case "getProject" -> project;
      default -> null;
    }));
  }
}
