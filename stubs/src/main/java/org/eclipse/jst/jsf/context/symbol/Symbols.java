// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.context.symbol;

/** The plain symbol objects that {@link SymbolFactory} makes. */
final class Symbols
{
  private Symbols()
  {
  }

  static class Named implements ISymbol
  {
    private String name;

    @Override
    public String getName()
    {
      return name;
    }

    @Override
    public void setName(String name)
    {
      this.name = name;
    }

    @Override
    public String toString()
    {
      return getClass().getSimpleName() + "(" + name + ")";
    }
  }

  static class ObjectSymbol extends Named implements IObjectSymbol
  {
    private ITypeDescriptor typeDescriptor;

    @Override
    public ITypeDescriptor getTypeDescriptor()
    {
      return typeDescriptor;
    }

    @Override
    public void setTypeDescriptor(ITypeDescriptor typeDescriptor)
    {
      this.typeDescriptor = typeDescriptor;
    }
  }

  static class Instance extends ObjectSymbol implements IInstanceSymbol
  {
    /**
     * The runtime source is only stored here, because this stub has no getRuntimeSource. The
     * IInstanceSymbol of the JSF tooling lets callers read the source back.
     */
    private ERuntimeSource runtimeSource;

    @Override
    public void setRuntimeSource(ERuntimeSource source)
    {
      this.runtimeSource = source;
    }
  }

  static final class BeanInstance extends Instance implements IBeanInstanceSymbol
  {
  }

  static final class BeanProperty extends ObjectSymbol implements IBeanPropertySymbol
  {
    private boolean readable;
    private boolean writable;
    private IJavaTypeDescriptor2 owner;

    @Override
    public boolean isReadable()
    {
      return readable;
    }

    @Override
    public void setReadable(boolean readable)
    {
      this.readable = readable;
    }

    @Override
    public boolean isWritable()
    {
      return writable;
    }

    @Override
    public void setWritable(boolean writable)
    {
      this.writable = writable;
    }

    @Override
    public IJavaTypeDescriptor2 getOwner()
    {
      return owner;
    }

    @Override
    public void setOwner(IJavaTypeDescriptor2 owner)
    {
      this.owner = owner;
    }
  }

  static final class BeanMethod extends Named implements IBeanMethodSymbol
  {
    private String signature;
    private IJavaTypeDescriptor2 owner;

    @Override
    public String getSignature()
    {
      return signature;
    }

    @Override
    public void setSignature(String signature)
    {
      this.signature = signature;
    }

    @Override
    public IJavaTypeDescriptor2 getOwner()
    {
      return owner;
    }

    @Override
    public void setOwner(IJavaTypeDescriptor2 owner)
    {
      this.owner = owner;
    }
  }
}
