/*
 * GEF graphical editor whose viewer sits inside a flyout palette. The palette root, viewer
 * provider and viewer page come from an IPaletteFactory contributed under the page designer's
 * pageDesignerExtension point when one exists, and are built from page designer defaults
 * otherwise. createPartControl builds the flyout first and makes it the parent of the graphical
 * viewer; initializeGraphicalViewer then hooks the flyout's drop support onto that viewer. The
 * palette root, provider and page are built on demand and kept in fields.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.internal.InternalGEFPlugin;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.views.palette.PaletteViewerPage;
import org.eclipse.jst.pagedesigner.PDPlugin;
import org.eclipse.jst.pagedesigner.editors.palette.DesignerPaletteCustomizer;
import org.eclipse.jst.pagedesigner.editors.palette.DesignerPaletteRootFactory;
import org.eclipse.jst.pagedesigner.editors.palette.DesignerPaletteViewerProvider;
import org.eclipse.jst.pagedesigner.editors.palette.IPaletteFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public abstract class EditorWithFlyoutPalette extends org.eclipse.gef.ui.parts.GraphicalEditor
{

   private FlyoutPaletteComposite fFlyoutPalette;
   private IPaletteFactory fPaletteFactory;
   private PaletteRoot fPaletteRoot;
   private PaletteViewerProvider fPaletteViewerProvider;
   private PaletteViewerPage fPaletteViewerPage;
   private IEditorInput fEditorInput;

   public EditorWithFlyoutPalette(DefaultEditDomain editDomain, IEditorInput editorInput)
   {
      super();
      this.fEditorInput = editorInput;
      this.fPaletteFactory = initPaletteFactory();
      setEditDomain(editDomain);
   }

   @Override
   public void createPartControl(Composite parent)
   {
      // The flyout must exist first: the superclass creates the graphical viewer inside it, and
      // initializeGraphicalViewer, which runs during that step, uses fFlyoutPalette.
      this.fFlyoutPalette = createFlyoutPalette(parent);
      super.createPartControl(this.fFlyoutPalette);
      // Tells the flyout which child control is the editor canvas beside the palette.
      this.fFlyoutPalette.setGraphicalControl(getGraphicalControl());
   }

   private FlyoutPaletteComposite createFlyoutPalette(Composite parent)
   {
      // Style 0 adds no SWT style bits; the provider supplies the palette viewer shown inside the
      // flyout.
      FlyoutPaletteComposite palette = new FlyoutPaletteComposite(parent, 0, getSite().getPage(),
         getPaletteViewerProvider(), getPalettePreferences());
      palette.setBackground(ColorConstants.menuBackground);
      return palette;
   }

   protected FlyoutPaletteComposite.FlyoutPreferences getPalettePreferences()
   {
      // The flyout's dock side, width and open state are read from and written to the GEF plugin's
      // preferences.
      return FlyoutPaletteComposite.createFlyoutPreferences(InternalGEFPlugin.getDefault().getPluginPreferences());
   }

   protected Control getGraphicalControl()
   {
      return getGraphicalViewer().getControl();
   }

   protected void initializeGraphicalViewer()
   {
      this.fFlyoutPalette.hookDropTargetListener(getGraphicalViewer());
   }

   public PaletteViewerPage getPaletteViewerPage()
   {
      // Created on the first request and reused until dispose clears it.
      if (this.fPaletteViewerPage == null)
      {
         this.fPaletteViewerPage = createPaletteViewerPage();
      }
      return this.fPaletteViewerPage;
   }
   
   @Override
   public void dispose() {
	   // Cleared before the superclass disposes, so a later call to getPaletteViewerPage would
	   // build a new page.
	   this.fPaletteViewerPage = null;
       this.fPaletteRoot = null;
       super.dispose();
   }

   protected void setEditDomain(DefaultEditDomain editDomain)
   {
      super.setEditDomain(editDomain);
      // This override gives every edit domain set here this editor's palette root. Because it runs
      // from the constructor, fEditorInput and fPaletteFactory must already be assigned.
      getEditDomain().setPaletteRoot(getPaletteRoot());
   }

   private IPaletteFactory initPaletteFactory()
   {
      IPaletteFactory paletteViewerPageFactory = null;
      // Searches every extension of the page designer's pageDesignerExtension point for
      // paletteFactory elements.
      IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(PDPlugin.getPluginId(),
         "pageDesignerExtension");
      for (IExtension extension : extensionPoint.getExtensions())
      {
         for (IConfigurationElement element : extension.getConfigurationElements())
         {
            if ("paletteFactory".equals(element.getName()))
            {
               element.getAttribute("class");
               try
               {
                  // Instantiates the contributed class; a result that is not an IPaletteFactory is
                  // ignored, and if several qualify, the last one found wins.
                  Object obj = element.createExecutableExtension("class");
                  if ((obj instanceof IPaletteFactory))
                  {
                     paletteViewerPageFactory = (IPaletteFactory) obj;
                  }
               }
               catch (CoreException e)
               {
                  // A failing contribution is logged and the scan continues with the next element.
                  PDPlugin.log(new StringBuilder().append("Problem loading element edit extension for ")
                     .append(element.toString()).toString(), e);
               }
            }
         }
      }
      // Returns null when nothing qualified, which sends every palette request below to its
      // default path.
      return paletteViewerPageFactory;
   }

   protected PaletteRoot getPaletteRoot()
   {
      if (this.fPaletteRoot == null)
      {
         if (this.fPaletteFactory != null)
         {
            // The factory may return null, in which case the default root below is built.
            this.fPaletteRoot = this.fPaletteFactory.createPaletteRoot(this.fEditorInput);
         }
         if (this.fPaletteRoot == null)
         {
            // Built for the edited file, which is null for inputs that are not file-based. The
            // root is cached only when it is non-null, so a null result is retried on the next
            // call.
            this.fPaletteRoot = DesignerPaletteRootFactory.createPaletteRoot(getCurrentFile(this.fEditorInput));
         }
      }
      return this.fPaletteRoot;
   }

   protected IFile getCurrentFile(IEditorInput editorInput)
   {
      if ((editorInput instanceof IFileEditorInput))
      {
         final IFileEditorInput fileInput = ((IFileEditorInput) editorInput);
         return fileInput.getFile();
      }
      return null;
   }

   private PaletteViewerProvider createPaletteViewerProvider()
   {
      if (this.fPaletteViewerProvider == null)
      {
         if (this.fPaletteFactory != null)
         {
            // A provider from the factory is cached here; the fallback below is returned without
            // caching, and getPaletteViewerProvider stores it.
            this.fPaletteViewerProvider = this.fPaletteFactory.createPaletteViewerProvider(getEditDomain());
         }
         if (this.fPaletteViewerProvider == null)
         {
            return new DesignerPaletteViewerProvider(getEditDomain())
            {
               protected void configurePaletteViewer(PaletteViewer viewer)
               {
                  // On top of the default setup, this adds the page designer's palette customizer
                  // and a drag source so palette templates can be dragged out as TemplateTransfer
                  // data.
                  super.configurePaletteViewer(viewer);
                  viewer.setCustomizer(new DesignerPaletteCustomizer());
                  viewer.addDragSourceListener(new TemplateTransferDragSourceListener(viewer));
               }
            };
         }
      }
      return this.fPaletteViewerProvider;
   }

   private PaletteViewerPage createPaletteViewerPage()
   {
      if (this.fPaletteFactory != null)
      {
         // Uses the provider built by createPaletteViewerProvider; when the factory returns null,
         // the default page below is used instead.
         this.fPaletteViewerPage = this.fPaletteFactory.createPaletteViewerPage(createPaletteViewerProvider());
      }
      if (this.fPaletteViewerPage == null)
      {
         // Installs the palette root on the edit domain again before building the default page
         // from the cached provider.
         getEditDomain().setPaletteRoot(getPaletteRoot());
         PaletteViewerProvider provider = getPaletteViewerProvider();
         this.fPaletteViewerPage = new PaletteViewerPage(provider);
      }
      return this.fPaletteViewerPage;
   }

   private PaletteViewerProvider getPaletteViewerProvider()
   {
      if (this.fPaletteViewerProvider == null)
      {
         this.fPaletteViewerProvider = createPaletteViewerProvider();
      }
      return this.fPaletteViewerProvider;
   }
}
