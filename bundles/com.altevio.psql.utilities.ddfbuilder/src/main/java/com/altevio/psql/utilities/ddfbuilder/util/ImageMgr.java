/*
 * Builds, on first request, one static JFace ImageRegistry that maps string keys to icons loaded
 * from resources next to this class. Callers get the registry through getImageRegistry and look
 * images up by key. Some keys are short names such as "folder" or "refresh", and others are the
 * fully qualified names of facet classes. That lets a tree node's image be found from its class
 * name. Several keys share one resource, for example folder.gif serves three keys.
 */
package com.altevio.psql.utilities.ddfbuilder.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

public class ImageMgr
{
    private static ImageRegistry image_registry;
    
    public final static String CHECKED_IMAGE = "checked";
    public final static String UNCHECKED_IMAGE = "unchecked";

	/**
	 * The registry is created lazily inside a synchronized accessor, so later calls return the
	 * same instance.
	 */
	public static synchronized ImageRegistry getImageRegistry()
	{
		if (image_registry == null)
			init();
		return image_registry;
	}
	
	/**
	 * Replaces image_registry with a new registry each time it is called, so calling it directly
	 * discards images already cached.
	 */
	public static void init() 
	{
		image_registry = new ImageRegistry();
		image_registry.put("folder", ImageDescriptor.createFromFile(ImageMgr.class, "folder.gif"));
		image_registry.put("error", ImageDescriptor.createFromFile(ImageMgr.class, "error_co.gif"));
		image_registry.put("warning", ImageDescriptor.createFromFile(ImageMgr.class, "warning_co.gif" ));
		image_registry.put("checked", ImageDescriptor.createFromFile(ImageMgr.class, "checked.gif"));
		image_registry.put("unchecked", ImageDescriptor.createFromFile(ImageMgr.class, "unchecked.gif"));
		image_registry.put("texteditor", ImageDescriptor.createFromFile(ImageMgr.class, "usereditor.gif"));
		image_registry.put("tabledefn", ImageDescriptor.createFromFile(ImageMgr.class, "table_editor.gif"));
		image_registry.put("indexes", ImageDescriptor.createFromFile(ImageMgr.class, "index_element.gif"));
		image_registry.put("preview", ImageDescriptor.createFromFile(ImageMgr.class, "executetogrid.gif"));
		image_registry.put("addcolumn", ImageDescriptor.createFromFile(ImageMgr.class, "newcol.gif"));
		image_registry.put("datasources", ImageDescriptor.createFromFile(ImageMgr.class, "data_sources.gif"));
		image_registry.put("table", ImageDescriptor.createFromFile(ImageMgr.class, "table_element.gif"));
		image_registry.put("tree", ImageDescriptor.createFromFile(ImageMgr.class, "tree_mode.gif"));
		image_registry.put("file", ImageDescriptor.createFromFile(ImageMgr.class, "file.gif"));
		image_registry.put("refresh", ImageDescriptor.createFromFile(ImageMgr.class, "refresh.gif"));
		image_registry.put("remove", ImageDescriptor.createFromFile(ImageMgr.class, "remove.gif"));
		image_registry.put("newdb_bmp", ImageDescriptor.createFromFile(ImageMgr.class, "newdb.bmp"));
				
		image_registry.put("database", ImageDescriptor.createFromFile(ImageMgr.class, "database_element.gif"));
		// These keys are facet class names, so a lookup by an object's class name finds its tree
		// icon.
		image_registry.put("com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPathSet", ImageDescriptor.createFromFile(ImageMgr.class, "folder.gif"));
		image_registry.put("com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath", ImageDescriptor.createFromFile(ImageMgr.class, "folder.gif"));
		image_registry.put("com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet",	ImageDescriptor.createFromFile(ImageMgr.class, "BtrieveFile.gif"));
		image_registry.put("com.altevio.psql.utilities.ddfbuilder.facets.DDFDictionaryFile",	ImageDescriptor.createFromFile(ImageMgr.class, "system_table.gif"));
		image_registry.put("ViewBtrieveFileSchema", ImageDescriptor.createFromFile(ImageMgr.class, "ViewBtrieveFileSchema.gif"));
		// "BtrieveFile" uses the grey icon, while the DDFBtrieveFileSet class key uses
		// BtrieveFile.gif.
		image_registry.put("BtrieveFile",	ImageDescriptor.createFromFile(ImageMgr.class, "BtrFileGrey.gif"));
		
		image_registry.put("com.altevio.psql.utilities.ddfbuilder.facets.DDFDictionarySet", ImageDescriptor.createFromFile(ImageMgr.class, "folder.gif"));
		image_registry.put("CopySQLDefnPage", ImageDescriptor.createFromFile(ImageMgr.class, "CopySQLDefnPage.gif"));
	}

	
}
