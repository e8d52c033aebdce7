/*
 * Exposes localized messages as public Message constants. Each is made by createMessage with a key
 * from the resource bundle named by BUNDLE_NAME, through one shared BundleDelegate.
 */
package com.altevio.psql.utilities.core;

import com.altevio.core.util.BundleDelegate;
import com.altevio.core.util.Message;

public class Messages
{

  private static final String BUNDLE_NAME = "com.altevio.psql.utilities.core.messages"; //$NON-NLS-1$ 

  private static final BundleDelegate bundle;
  
  /**
   * Java runs static initializers in textual order, so this block must stay above the Message
   * fields: it assigns bundle before any createMessage call reads it.
   */
  static
  {
    // The bundle is found through the class loader of DbcorePlugin.getDefault(), so the plugin
    // instance must already exist when Messages is first used. A null there makes class
    // initialization fail with ExceptionInInitializerError.
    bundle = new BundleDelegate(DbcorePlugin.getDefault().getClass().getClassLoader(), BUNDLE_NAME);
  }
  
  public static final Message ERR_ENGINE_NOT_FOUND =
          bundle.createMessage("ErrEngineNotFound"); //$NON-NLS-1$
  
  public static final Message ERR_INVALID_ENGINE_VERSION =
          bundle.createMessage("ErrInvalidEngineVersion"); //$NON-NLS-1$
  
  public static final Message ERR_READING_ENGINE_VERSION =
          bundle.createMessage("ErrReadingEngineVersion"); //$NON-NLS-1$
  
  public static final Message ERR_ONLY_MASTER_MANAGES_USERS_AND_GROUPS =
          bundle.createMessage("ErrOnlyMasterManagesUsersAndGroups"); //$NON-NLS-1$
  
  public static final Message LBL_REL_SERVICE = bundle.createMessage("LblRelService"); //$NON-NLS-1$
  
  public static final Message LBL_TRANS_SERVICE = bundle.createMessage("LblTransService"); //$NON-NLS-1$
  
  public static final Message LBL_CLNT_SERVICE = bundle.createMessage("LblClntService"); //$NON-NLS-1$
  
  public static final Message LBL_WGE_SERVICE = bundle.createMessage("LblWgeService"); //$NON-NLS-1$
  
  public static final Message ERR_FIELD_RANGE = bundle.createMessage("ErrFieldRange"); //$NON-NLS-1$
  
  public static final Message ERR_FIELD_CUTS_INDEXED_FIELD = bundle.createMessage("ErrFieldCutsIndexedField"); //$NON-NLS-1$
  
  public static final Message ERR_FIELD_CUTS_VARIABLE_FIELD = bundle.createMessage("ErrFieldCutsVariableField"); //$NON-NLS-1$
  
  public static final Message WARN_FIELD_CUTS_SEGMENT = bundle.createMessage("WarnFieldCutsSegment"); //$NON-NLS-1$
}
