package com.altevio.psql.utilities.ui;

import com.altevio.core.util.BundleDelegate;
import com.altevio.core.util.Message;

/**
 * The user-visible texts of the navigator plug-in, each bound to a key of the bundle
 * com/altevio/psql/utilities/ui/messages.properties.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.altevio.psql.utilities.ui.messages"; //$NON-NLS-1$

    /**
     * Must stay above the Message constants: static fields are set in text order.
     */
    private static final BundleDelegate bundle = new BundleDelegate(Messages.class.getClassLoader(), BUNDLE_NAME);

    public static final Message LOGIN_DLG_TITLE = bundle.createMessage("LoginDlg.Title"); //$NON-NLS-1$
    public static final Message LOGIN_DLG_BANNER_TITLE = bundle.createMessage("LoginDlg.Banner.Title"); //$NON-NLS-1$
    public static final Message LOGIN_DLG_BANNER_MSG = bundle.createMessage("LoginDlg.Banner.Msg"); //$NON-NLS-1$
    public static final Message LOGIN_DLG_USER_NAME = bundle.createMessage("LoginDlg.UserName"); //$NON-NLS-1$
    public static final Message LOGIN_DLG_PASSWORD = bundle.createMessage("LoginDlg.Password"); //$NON-NLS-1$
    public static final Message REMOVE_DSN_DLG_TITLE = bundle.createMessage("RemoveDsnDlg.Title"); //$NON-NLS-1$
    public static final Message REMOVE_DSN_DLG_MSG = bundle.createMessage("RemoveDsnDlg.Msg"); //$NON-NLS-1$
    public static final Message REMOVE_DSN_DLG_REMEMBER_DECISION = bundle.createMessage("RemoveDsnDlg.RememberDecision"); //$NON-NLS-1$
    public static final Message WELCOME_COMMON_TITLE = bundle.createMessage("Welcome.Common.Title"); //$NON-NLS-1$
    public static final Message WELCOME_COMMON_CONFIG_ROUTER = bundle.createMessage("Welcome.Common.ConfigRouter"); //$NON-NLS-1$
    public static final Message WELCOME_COMMON_CONFIG_LOCALENG = bundle.createMessage("Welcome.Common.ConfigLocalEng"); //$NON-NLS-1$
    public static final Message WELCOME_COMMON_LAUNCH_MONITOR = bundle.createMessage("Welcome.Common.LaunchMonitor"); //$NON-NLS-1$
    public static final Message WELCOME_COMMON_NEW_SERVER = bundle.createMessage("Welcome.Common.NewServer"); //$NON-NLS-1$
    public static final Message WELCOME_COMMON_NEW_DB = bundle.createMessage("Welcome.Common.NewDb"); //$NON-NLS-1$
    public static final Message WELCOME_COMMON_EXEC_SQL = bundle.createMessage("Welcome.Common.ExecSql"); //$NON-NLS-1$
    public static final Message WELCOME_ONLINE_TITLE = bundle.createMessage("Welcome.Online.Title"); //$NON-NLS-1$
    public static final Message WELCOME_ONLINE_MANUALS = bundle.createMessage("Welcome.Online.Manuals"); //$NON-NLS-1$
    public static final Message WELCOME_ONLINE_KB = bundle.createMessage("Welcome.Online.Kb"); //$NON-NLS-1$
    public static final Message WELCOME_ONLINE_DEV_CENTER = bundle.createMessage("Welcome.Online.DevCenter"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_GEN_TITLE = bundle.createMessage("Welcome.Product.GenTitle"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_GEN_RELEASE_NOTES = bundle.createMessage("Welcome.Product.GenReleaseNotes"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_WHATS_NEW = bundle.createMessage("Welcome.Product.WhatsNew"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_GET_START = bundle.createMessage("Welcome.Product.GetStart"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_USR_GUIDE = bundle.createMessage("Welcome.Product.UsrGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_STAT_CODE = bundle.createMessage("Welcome.Product.StatCode"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_ADV_TITLE = bundle.createMessage("Welcome.Product.AdvTitle"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_ADV_GUIDE = bundle.createMessage("Welcome.Product.AdvGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_SQL_EREFS = bundle.createMessage("Welcome.Product.SqlErefs"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_INST_TKIT = bundle.createMessage("Welcome.Product.InstTkit"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_DEV_TITLE = bundle.createMessage("Welcome.Product.DevTitle"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_DEV_RELEASE_NOTES = bundle.createMessage("Welcome.Product.DevReleaseNotes"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_PRO_GUIDE = bundle.createMessage("Welcome.Product.ProGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_TUT_GUIDE = bundle.createMessage("Welcome.Product.TutGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_BTR_GUIDE = bundle.createMessage("Welcome.Product.BtrGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_DTI_GUIDE = bundle.createMessage("Welcome.Product.DtiGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_DTO_GUIDE = bundle.createMessage("Welcome.Product.DtoGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_ACX_GUIDE = bundle.createMessage("Welcome.Product.AcxGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_ADO_GUIDE = bundle.createMessage("Welcome.Product.AdoGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_OLE_GUIDE = bundle.createMessage("Welcome.Product.OleGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_JCL_GUIDE = bundle.createMessage("Welcome.Product.JclGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_JDB_GUIDE = bundle.createMessage("Welcome.Product.JdbGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_PDC_GUIDE = bundle.createMessage("Welcome.Product.PdcGuide"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_DDF_GUIDE = bundle.createMessage("Welcome.Product.DdfGuide"); //$NON-NLS-1$
    public static final Message SERVERPROPS_INFO_NAME = bundle.createMessage("ServerProps.Info.Name"); //$NON-NLS-1$
    public static final Message SERVERPROPS_INFO_TYPE = bundle.createMessage("ServerProps.Info.Type"); //$NON-NLS-1$
    public static final Message SERVERPROPS_INFO_VERSION = bundle.createMessage("ServerProps.Info.Version"); //$NON-NLS-1$
    public static final Message WELCOME_PRODUCT_TITLE = bundle.createMessage("Welcome.Product.Title"); //$NON-NLS-1$
}
