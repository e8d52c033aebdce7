package com.altevio.ui.util;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * File encodings as the user chooses them. Besides charset names the choices hold "UTF-8 with
 * BOM", "UTF-16BE with BOM" and "UTF-16LE with BOM": files written with them start with the byte
 * order mark.
 */
public class EncodingUtils
{
    public static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

    public static final String FILE_ENCODING_PREF_PAGE_ID = "com.altevio.ui.preferences.FileEncodingPreferencePage"; //$NON-NLS-1$

    private static final String WITH_BOM = " with BOM"; //$NON-NLS-1$

    private static final String[] CHOICES = { "Big5", "EUC_JP", "Shift_JIS", "UTF-8", "UTF-8 with BOM", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "UTF-16BE", "UTF-16BE with BOM", "UTF-16LE", "UTF-16LE with BOM" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /**
     * Charset names of the multi-byte encodings of Chinese, Japanese and Korean.
     */
    private static final String[] ASIAN_CHARSETS = { "Big5", "Big5-HKSCS", "EUC-JP", "EUC-KR", "GB18030", "GB2312", "GBK", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        "ISO-2022-JP", "ISO-2022-KR", "Shift_JIS", "windows-31j", "x-windows-949", "x-windows-950", "x-IBM942", "x-euc-jp-linux" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

    /**
     * Opens the file for writing in the chosen encoding. For a "with BOM" choice the byte order
     * mark is written first.
     */
    public static BufferedWriter createWriterForEncodedFile(String encoding, File file) throws IOException
    {
        String charset = encoding;
        byte[] bom = null;
        if (encoding.endsWith(WITH_BOM))
        {
            charset = encoding.substring(0, encoding.length() - WITH_BOM.length());
            bom = getBom(charset);
        }
        OutputStream out = new FileOutputStream(file);
        try
        {
            if (bom != null)
                out.write(bom);
            return new BufferedWriter(new OutputStreamWriter(out, charset));
        }
        catch (IOException e)
        {
            out.close();
            throw e;
        }
    }

    /**
     * The charset named by the byte order mark the file starts with, or "" when it has none.
     */
    public static String determineFileEncoding(File file)
    {
        byte[] head = new byte[3];
        int n = 0;
        try
        {
            InputStream in = new FileInputStream(file);
            try
            {
                int r;
                while (n < head.length && (r = in.read(head, n, head.length - n)) > 0)
                    n += r;
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return ""; //$NON-NLS-1$
        }
        if (n >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF)
            return "UTF-8"; //$NON-NLS-1$
        if (n >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF)
            return "UTF-16BE"; //$NON-NLS-1$
        if (n >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE)
            return "UTF-16LE"; //$NON-NLS-1$
        return ""; //$NON-NLS-1$
    }

    /**
     * Whether the platform's default encoding is a Chinese, Japanese or Korean one.
     */
    public static boolean isAsianLangEncoding()
    {
        Charset def = Charset.forName(getDefaultEncoding());
        for (int i = 0; i < ASIAN_CHARSETS.length; i++)
        {
            if (Charset.isSupported(ASIAN_CHARSETS[i]) && Charset.forName(ASIAN_CHARSETS[i]).equals(def))
                return true;
        }
        return false;
    }

    /**
     * The encodings to choose from: the platform default first, then the others it supports.
     */
    public static String[] getEncodingChoices()
    {
        String def = getDefaultEncoding();
        List<String> list = new ArrayList<String>();
        list.add(def);
        for (int i = 0; i < CHOICES.length; i++)
        {
            String choice = CHOICES[i];
            String charset = choice.endsWith(WITH_BOM) ? choice.substring(0, choice.length() - WITH_BOM.length()) : choice;
            if (!choice.equals(def) && Charset.isSupported(charset))
                list.add(choice);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * A combo of the encoding choices with the preferred default encoding selected.
     */
    public static Combo createEncodingsComboCtrl(Composite parent, boolean readOnly)
    {
        Combo combo = new Combo(parent, readOnly ? SWT.DROP_DOWN | SWT.READ_ONLY : SWT.DROP_DOWN);
        combo.setItems(getEncodingChoices());
        selectDefaultEncoding(combo);
        return combo;
    }

    /**
     * A link that opens the file encoding preferences; afterwards the combo shows the default
     * encoding then chosen.
     */
    public static void createEncodingsPrefsLink(Composite parent, int span, final Combo combo)
    {
        Link link = new Link(parent, SWT.NONE);
        link.setText(Messages.ENCODING_PREFS_LINK.get());
        GridData data = new GridData();
        data.horizontalSpan = span;
        link.setLayoutData(data);
        link.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                PreferencesUtil.createPreferenceDialogOn(combo.getShell(), FILE_ENCODING_PREF_PAGE_ID,
                    new String[] { FILE_ENCODING_PREF_PAGE_ID }, null).open();
                if (!combo.isDisposed())
                    selectDefaultEncoding(combo);
            }
        });
    }

    private static void selectDefaultEncoding(Combo combo)
    {
        IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
        String pref = store.getString("fileencoding.default"); //$NON-NLS-1$
        int index = combo.indexOf(pref);
        if (index < 0 && (combo.getStyle() & SWT.READ_ONLY) == 0 && pref.length() > 0)
            combo.setText(pref);
        else
            combo.select(index < 0 ? 0 : index);
    }

    /**
     * The canonical name of the platform's default encoding, derived as the preference pages do.
     */
    private static String getDefaultEncoding()
    {
        OutputStreamWriter osw = new OutputStreamWriter(new ByteArrayOutputStream());
        return Charset.forName(osw.getEncoding()).name();
    }

    private static byte[] getBom(String charset)
    {
        if ("UTF-8".equalsIgnoreCase(charset)) //$NON-NLS-1$
            return new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
        if ("UTF-16BE".equalsIgnoreCase(charset)) //$NON-NLS-1$
            return new byte[] { (byte) 0xFE, (byte) 0xFF };
        if ("UTF-16LE".equalsIgnoreCase(charset)) //$NON-NLS-1$
            return new byte[] { (byte) 0xFF, (byte) 0xFE };
        return null;
    }
}
