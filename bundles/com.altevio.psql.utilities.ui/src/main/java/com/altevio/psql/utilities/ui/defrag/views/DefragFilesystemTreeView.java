package com.altevio.psql.utilities.ui.defrag.views;

import com.altevio.core.os.NetworkPath;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.defrag.actions.AddBtrieveFileAction;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModel;
import com.altevio.psql.utilities.ui.defrag.model.DefragFileModelFactory;
import com.altevio.psql.utilities.ui.utils.UIUtil;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import pervasive.database.PsqlException;

/**
 * View that browses local drives and lets files be dragged, as defrag file models, onto the defrag
 * table.
 */
public class DefragFilesystemTreeView extends ViewPart {
	/**
	 * Id of this view.
	 */
	public static final String ID = "com.altevio.psql.utilities.ui.defrag.views.DefragFilesystemTreeView"; //$NON-NLS-1$

	private TreeViewer viewer;
	private FileSystemView systemView = FileSystemView.getFileSystemView();
	private MenuManager menuMgr;
	private IAction addAction;
	private IAction refreshAction;
	/**
	 * SWT images converted from Swing system icons, keyed by the AWT image so each distinct icon
	 * is converted once. These are native resources, freed in disposeImages.
	 */
	private Map<Image, org.eclipse.swt.graphics.Image> imageMap = new HashMap<Image, org.eclipse.swt.graphics.Image>();
	private org.eclipse.swt.graphics.Image defaultFolderImage;
	private org.eclipse.swt.graphics.Image defaultFileImage;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(UIUtil.createGridLayout(1, false, 3, 3, 0, 0));
		main.setBackground(main.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		viewer = new TreeViewer(main, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewer.getTree().setLayoutData(data);
		viewer.setContentProvider(new FileContentProvider());
		viewer.setLabelProvider(new FileLabelProvider());

		// Drags offer copy only, as a local selection transfer.
		int dragOperations = DND.DROP_COPY;
		Transfer[] dragTransferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
		viewer.addDragSupport(dragOperations, dragTransferTypes,
				new DragHandler(viewer));

		// The input is the array of root drives. getElements casts it back to Object[].
		viewer.setInput(getRoots());

		createActions();
		setMenu();

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Object obj = ((IStructuredSelection) event.getSelection())
						.getFirstElement();
				// Double-click toggles expansion of the clicked node.
				viewer.setExpandedState(obj, !viewer.getExpandedState(obj));
			}
		});
		
		viewer.getTree().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// F5 does the same as the toolbar refresh action.
				if (e.keyCode == SWT.F5) {
					refreshRoots();
				}
			}
		});

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						main,
						"com.altevio.psql.utilities.ui.DefragBtrieveFiles"); //$NON-NLS-1$
		
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// SWT images are not reclaimed by garbage collection, so the cached and fallback images
		// must be disposed explicitly.
		disposeImages();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		viewer.getTree().setFocus();
	}

	/**
	 * Add the Defrag filesystem tree's actions.
	 */
	protected void createActions() {
		IToolBarManager tbmgr = getViewSite().getActionBars()
				.getToolBarManager();
		IServer localServer = null;
		
		try {
			// Refresh is added before the local server lookup, so it is in place even if that
			// lookup throws.
			refreshAction = new TreeRefreshAction();
			tbmgr.add(refreshAction);
			
			localServer = ServerManager.getManager().getLocalServer(false);
			addAction = new AddBtrieveFileAction(viewer, localServer);
			tbmgr.add(addAction);
		} catch (CoreException e) {
			DBNavigatorPlugin.getDefault().showDialogAndLog(e);
		}
	}

	private MenuManager getMenuManager() {
		if (menuMgr == null) {
			menuMgr = new MenuManager("#DefragBtrieveTreePopupMenu"); //$NON-NLS-1$
			// The menu is emptied each time it opens, and the listener repopulates it.
			menuMgr.setRemoveAllWhenShown(true);
			menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager mgr) {
					if (addAction != null) {
						mgr.add(addAction);
						mgr.add(new Separator());
					}
					mgr.add(refreshAction);
				}
			});
		}

		return menuMgr;
	}

	private void setMenu() {
		Tree tree = viewer.getTree();
		if (tree != null) {
			Menu menu = getMenuManager().createContextMenu(tree);
			tree.setMenu(menu);
		}
	}

	/**
	 * Returns the list of local drives that are available for the user to
	 * browse.
	 * 
	 * @return list of local drives that are available for viewing
	 */
	private Object[] getRoots() {
		File[] roots = File.listRoots();
		List<File> drives = new ArrayList<File>();

		for (File f : roots) {
			NetworkPath path = new NetworkPath(f.getAbsolutePath());

			// Only local drives are offered. Roots that NetworkPath does not report as local are
			// left out.
			if ((systemView.isDrive(f) || systemView.isFileSystemRoot(f)) && path.isLocal()) {
				drives.add(f);
			}
		}

		return drives.toArray();
	}
	
	private void refreshRoots() {
		// Re-reads the contents under each drive. The viewer's input array is not replaced.
		for (Object root : getRoots()) {
			viewer.refresh(root);
		}
	}
	
	private void disposeImages() {
		if (defaultFolderImage != null) {
			defaultFolderImage.dispose();
		}
		
		if (defaultFileImage != null) {
			defaultFileImage.dispose();
		}
		
		for (org.eclipse.swt.graphics.Image image : imageMap.values()) {
			image.dispose();
		}
	}

	//***** Inner classes *****
	/**
	 * Drag handler for the filesystem tree view.  Converts file based selections into
	 * defrag file model based selections for dropping onto the defrag table viewer.
	 */
	class DragHandler extends AbstractLocalSelectionDragHandler {
		/**
		 * Set by createTransferSelection and read in dragSetData. It holds the count from the most
		 * recent conversion.
		 */
		private int ineligibleFilesCnt;

		/**
		 * Constructor.
		 * 
		 * @param viewer
		 *            viewer that allows dragging items from
		 */
		DragHandler(Viewer viewer) {
			super(viewer);
		}

		@Override
		public void dragSetData(DragSourceEvent event) {
			super.dragSetData(event);
			
			// Pop-up a dialog stating that some files were ineligible to be
			// added.
			if (LocalSelectionTransfer.getTransfer().isSupportedType(
					event.dataType)) {
				if (ineligibleFilesCnt > 0) {
					MessageDialog.openInformation(DefragFilesystemTreeView.this.viewer.getControl().getShell(), 
							Messages.DEFRAG_ADD_INELIGIBLE_FILE_DIALOG_TITLE.get(),  
							Messages.DEFRAG_ADD_INELIGIBLE_FILE_DIALOG_MSG.get());  
				}
			}
		}

		@Override
		protected ISelection createTransferSelection(IStructuredSelection selection) {
			List<DefragFileModel> fileModels = new ArrayList<DefragFileModel>();
			Object[] localFiles = selection.toArray();

			DefragFileModelFactory factory = new DefragFileModelFactory();
			ineligibleFilesCnt = 0;
			try {
				fileModels = factory.createFileModelsFromFiles(localFiles);
				ineligibleFilesCnt = factory.getIneligibleFilesCnt();
			} catch (PsqlException e) {
				DBNavigatorPlugin.getDefault().showDialogAndLog(e);
			}
			return new StructuredSelection(fileModels);
		}
	}
	
	/**
	 * Content provider class for filesystem tree.
	 */
	class FileContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object obj) {
			File parent = (File) obj;
			// listFiles returns null for unreadable directories or on I/O error. Sorting is
			// skipped then, and null is returned as the children.
			File[] files = parent.listFiles();
			if (files != null)
				Arrays.sort(files, new FileComparator());

			return files;
		}

		public Object[] getElements(Object obj) {
			return (Object[]) obj;
		}

		public Object getParent(Object obj) {
			File file = (File) obj;
			return file.getParentFile();
		}

		/**
		 * Every directory reports children, even an empty one, so its expand arrow shows until it
		 * is opened.
		 */
		public boolean hasChildren(Object obj) {
			File file = (File) obj;
			return file.isDirectory();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * A comparator used when sorting files in the file explorer.  This comparator
		 * sorts folders before files, and then sorts by alphabetical order.
		 */
		class FileComparator implements Comparator<File> {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.util.Comparator#compare(T, T)
			 */
			public int compare(File o1, File o2) {
				// Directories sort before files. Within each group, items sort case-insensitively
				// by system display name, so "b" and "B" compare equal.
				if (o1.isDirectory() && !o2.isDirectory()) {
					return -1;
				}
				if (!o1.isDirectory() && o2.isDirectory()) {
					return 1;
				}
				return systemView.getSystemDisplayName(o1).compareToIgnoreCase(
						systemView.getSystemDisplayName(o2));
			}
		}
	}

	/**
	 * Label provider used for the file browser.
	 */
	class FileLabelProvider extends LabelProvider {
		public String getText(Object obj) {
			String text = systemView.getSystemDisplayName((File) obj);
			// Some entries, such as certain roots, can have an empty display name. Those fall back
			// to the raw path.
			if (text.length() > 0) {
				return text;
			}

			return ((File) obj).getPath();
		}
		
		public org.eclipse.swt.graphics.Image getImage(Object obj) {
			File file = (File) obj;
			
			Icon icon = systemView.getSystemIcon(file);
			ImageIcon swingIcon = icon instanceof ImageIcon ? (ImageIcon) icon : null;
			if (swingIcon == null) {
				// No image icon available - create the all purpose file/folder image
				// as necessary (and caching it) and use that.
				return getFallbackImageForFile(file);
			}
			
			// Check the image map to see if we've already created a cached image
			// (for reuse) for the Swing image icon.  If no cached image exists,
			// convert the Swing image to an SWT image.  If there is a problem
			// converting the image, the converted SWT image will be null.
			org.eclipse.swt.graphics.Image swtImage = imageMap.get(swingIcon.getImage());
			if (swtImage != null) {
				return swtImage;
			}
			
			// The conversion result is cached only when it succeeds. A failed conversion is
			// retried on the next call for the same icon.
			swtImage = UIUtil.convertAWTImage(viewer.getTree().getDisplay(), 
					swingIcon.getImage());				
			if (swtImage != null) {
				// cache converted image
				imageMap.put(swingIcon.getImage(), swtImage);				
			} else {
				
				// Didn't work - use the fall back image instead.
				swtImage = getFallbackImageForFile(file);
			}
			
			return swtImage;
		}
		
		private org.eclipse.swt.graphics.Image getFallbackImageForFile(File file) {
			org.eclipse.swt.graphics.Image fallbackImage = null;
			// Fallback images are created on first use and shared by every item of that kind. They
			// are disposed with the view.
			if (file.isDirectory()) {
				// Using the default folder image -- create it only the first time.
				if (defaultFolderImage == null) {
					defaultFolderImage = DBNavigatorPlugin
					 		.getImageDescriptor("default_folder.gif").createImage(); //$NON-NLS-1$
				}
				fallbackImage = defaultFolderImage;
			} else {
				// Using the default file image -- create it only the first time.
				if (defaultFileImage == null) {
					defaultFileImage = DBNavigatorPlugin
							.getImageDescriptor("file.gif").createImage(); //$NON-NLS-1$
				}
				fallbackImage = defaultFileImage;
			}
			
			return fallbackImage;
		}
	}
	
	class TreeRefreshAction extends Action {
		TreeRefreshAction() {
			super(com.altevio.ui.Messages.LABEL_REFRESH.get(), 
					DBNavigatorPlugin.getImageDescriptor("refresh.gif"));  //$NON-NLS-1$
		}
		
		@Override
		public void run() {
			refreshRoots();
		}
	}
}
