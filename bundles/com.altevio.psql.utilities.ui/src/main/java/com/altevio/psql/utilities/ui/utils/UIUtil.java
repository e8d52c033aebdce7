package com.altevio.psql.utilities.ui.utils;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * A class containing utility methods for UI operations.
 */
public class UIUtil
{
    /**
     * Suffix added by applyElipseIfNeeded; its measured width is reserved out of the label width.
     */
    private static final String ELLIPSIS = "..."; //$NON-NLS-1$

    /**
     * Static helpers only; no instances.
     */
    private UIUtil()
    {
    }

    /**
     * Creates and returns a grid layout with the specified number of columns, margin, and spacing.
     * <p>
     * This is a convenience method: it contructs a grid layout instance and configures it with the given
     * values.
     * </p>
     * 
     * @param numColumns The number of columns in the grid.
     * @param makeColumnsEqualWidth True if all columns should be of equal width.
     * @param marginWidth The margin width in the grid.
     * @param marginHeight The margin height in the grid.
     * @param horizontalSpacing The horizontal spacing between cells in the grid, or -1 if the default
     *            should be used.
     * @param verticalSpacing The vertical spacing between cells in the grid, or -1 if the default should
     *            be used.
     * @return The newly constructed GridLayout instance.
     */
    public static GridLayout createGridLayout(int numColumns, boolean makeColumnsEqualWidth,
            int marginWidth, int marginHeight, int horizontalSpacing, int verticalSpacing)
    {
        // Margins are always set; a spacing of -1 leaves GridLayout's own default in place.
        GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        if (horizontalSpacing != -1)
        {
            layout.horizontalSpacing = horizontalSpacing;
        }
        if (verticalSpacing != -1)
        {
            layout.verticalSpacing = verticalSpacing;
        }
        return layout;
    }

    /**
     * Creates and returns a grid layout with the specified number of columns and no margins.
     * <p>
     * This is a convenience method: it contructs a grid layout instance and configures it with the given
     * values.
     * </p>
     * 
     * @param numColumns The number of columns in the grid.
     * @param makeColumnsEqualWidth True if all columns should be of equal width.
     * @param horizontalSpacing The horizontal spacing between cells in the grid, or -1 if the default
     *            should be used.
     * @param verticalSpacing The vertical spacing between cells in the grid, or -1 if the default should
     *            be used.
     * @return The newly constructed GridLayout instance.
     */
    public static GridLayout createNoMarginGridLayout(int numColumns,
            boolean makeColumnsEqualWidth, int horizontalSpacing, int verticalSpacing)
    {
        // GridLayout adds marginLeft, marginRight, marginTop and marginBottom on top of
        // marginWidth and marginHeight, so all six are zeroed for a layout with no margin at all.
        GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        if (horizontalSpacing != -1)
        {
            layout.horizontalSpacing = horizontalSpacing;
        }
        if (verticalSpacing != -1)
        {
            layout.verticalSpacing = verticalSpacing;
        }
        return layout;
    }

    /**
     * Enables (or disables) all controls within a composite.
     * 
     * @param enabled Indicates whether controls are enabled ({@code true}) or disabled ({@code false}).
     * @param composite The composite.
     */
    public static void setEnabledAll(final boolean enabled, final Composite composite)
    {
        // Recurses into nested composites; the composite passed in keeps its own enabled state.
        for (Control c : composite.getChildren())
        {
            c.setEnabled(enabled);
            if (c instanceof Composite)
            {
                setEnabledAll(enabled, (Composite) c);
            }
        }
    }

    /**
     * Creates a copy of label font and makes it bold.
     * 
     * @param label original label
     * @return created bold font
     */
    public static Font createBoldFont(final Label label)
    {
        return createBoldFont(label.getFont());
    }

    /**
     * Creates a bold font of specified font with increased size.
     * 
     * @param font original font
     * @param heightIncrease specifies how much bigger will be created font
     * @return created bold font
     */
    public static Font createLargerBoldFont(final Font font, final int heightIncrease)
    {
        // Only the first FontData is used and any style besides bold is dropped. The caller owns
        // the new Font and must dispose it. Display.getCurrent() is null off the UI thread, so
        // call this from the UI thread.
        FontData fdata = font.getFontData()[0];
        return new Font(Display.getCurrent(), new FontData(fdata.getName(), fdata.getHeight()
                + heightIncrease, SWT.BOLD));
    }

    /**
     * Creates a bold font from provided font.
     * 
     * @param font original font
     * @return created font
     */
    public static Font createBoldFont(final Font font)
    {
        // Keeps name and height; italic or any other style is replaced by bold. Same disposal and
        // UI-thread rules as createLargerBoldFont.
        FontData fdata = font.getFontData()[0];
        return new Font(Display.getCurrent(), new FontData(fdata.getName(), fdata.getHeight(),
                SWT.BOLD));
    }

    /**
     * Creates new font from provided font with height increased by specified amount.
     * 
     * @param font original font
     * @param heightIncrease amount added to the height of the original font
     * @return created font
     */
    public static Font createLargerFont(final Font font, final int heightIncrease)
    {
        // Keeps name and style and changes only the height, e.g. 9 pt with an increase of 2 gives
        // 11 pt.
        FontData fdata = font.getFontData()[0];
        return new Font(Display.getCurrent(), new FontData(fdata.getName(), fdata.getHeight()
                + heightIncrease, fdata.getStyle()));
    }

    /**
     * Applies elipse to specified text if text width is bigger than labelWidth.
     * 
     * @param label label
     * @param str text for elipsing
     * @param labelWidth label width
     * @return shortcuted string, if {@code null} then elipse is not needed
     */
    public static String applyElipseIfNeeded(final Label label, final String str, final int labelWidth)
    {
        // Returns null when the text already fits, so callers keep the original string.
        int textWidth = getControlSizeForStr(label, str).x;

        if (textWidth > labelWidth)
        {
            // Trims one trailing character at a time until the text fits in the label width minus
            // the ellipsis width, e.g. a 100 px label and a 12 px "..." leave 88 px for text. Each
            // pass measures again with a new GC.
            int widthOfDots = labelWidth - getControlSizeForStr(label, ELLIPSIS).x;
            StringBuilder result = new StringBuilder(str);
            while (textWidth > widthOfDots && result.length() > 0)
            {
                result.deleteCharAt(result.length() - 1);
                textWidth = getControlSizeForStr(label, result.toString()).x;
            }
            result.append(ELLIPSIS);
            return result.toString();
        }
        return null;
    }

    /**
     * Calculates space in pixels taken by the specified string. Control parameter whose font size is
     * used to calculate string bounds is used only for getting font metrics.
     * 
     * @param control any control that we want to calculate dialog units for
     * @param str string to be tested for size in dialog units
     * @return Point (x-width, y-height)
     */
    public static Point getControlSizeForStr(final Control control, final String str)
    {
        // The GC measures with the control's font; it holds a native handle and is disposed right
        // after.
        GC gc = new GC(control);
        Point size = gc.textExtent(str);
        gc.dispose();
        return size;
    }

    /**
     * Converts the specified AWT image to SWT Image. Non-indexed RGB is not supported, only pixel packed
     * images can be converted.
     * 
     * @param display any Display
     * @param image AWT image to be converted
     * @return SWT Image
     */
    public static Image convertAWTImage(final Display display, final java.awt.Image image)
    {
        // With a null observer, -1 means the size is not known yet, and null is returned then.
        final int w = image.getWidth(null);
        final int h = image.getHeight(null);

        if (w == -1 || h == -1)
        {
            return null;
        }
        else
        {
            // Drawing into a TYPE_INT_ARGB buffer gives one known pixel layout whatever the source
            // image type.
            BufferedImage buff = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics g = buff.getGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();

            if (buff.getColorModel() instanceof DirectColorModel)
            {
                return convertToSWTImage(display, buff, (DirectColorModel) buff.getColorModel());
            }
            else if (buff.getColorModel() instanceof IndexColorModel)
            {
                return convertToSWTImage(display, buff, (IndexColorModel) buff.getColorModel());
            }
            else
            {
                // not supported
                return null;
            }
        }

    }

    /**
     * Converts the AWT images with direct color model (RGB).
     * 
     * @param display any Display
     * @param buffImage buffered image with RGB color model
     * @param cModel color model of buffered image
     * @return converted SWT Image
     */
    private static Image convertToSWTImage(Display display, BufferedImage buffImage,
            DirectColorModel cModel)
    {
        // Palette built from the color model masks, so SWT reads pixels with the same bit layout.
        PaletteData palette = new PaletteData(cModel.getRedMask(), cModel.getGreenMask(),
                cModel.getBlueMask());

        WritableRaster raster = buffImage.getRaster();
        final ImageData data = new ImageData(buffImage.getWidth(), buffImage.getHeight(),
                cModel.getPixelSize(), palette);

        // Receives the red, green, blue and alpha samples of one pixel, in that band order.
        int[] rgb = new int[4];

        for (int y = 0; y < data.height; y++)
        {
            for (int x = 0; x < data.width; x++)
            {
                raster.getPixel(x, y, rgb);
                int pix = palette.getPixel(new RGB(rgb[0], rgb[1], rgb[2]));
                data.setPixel(x, y, pix);
                // SWT palettes carry no alpha, so it is set per pixel to keep transparency.
                data.setAlpha(x, y, rgb[3]);
            }
        }

        return new Image(display, data);
    }

    /**
     * Converts the AWT images with indexed color model (palette).
     * 
     * @param display any display
     * @param buffImage indexed buffered image
     * @param cModel color model of this image
     * @return converted SWT image
     */
    private static Image convertToSWTImage(Display display, BufferedImage buffImage,
            IndexColorModel cModel)
    {
        final ImageData data = new ImageData(buffImage.getWidth(), buffImage.getHeight(),
                cModel.getPixelSize(), createPaletteData(cModel));

        // AWT and SWT both use -1 for no transparent pixel, so the value carries over unchanged.
        data.transparentPixel = cModel.getTransparentPixel();
        WritableRaster raster = buffImage.getRaster();

        int[] pixArray = new int[1];
        for (int y = 0; y < data.height; y++)
        {
            for (int x = 0; x < data.width; x++)
            {
                // Each raster sample is a palette index and is copied unchanged.
                raster.getPixel(x, y, pixArray);
                data.setPixel(x, y, pixArray[0]);
            }
        }
        return new Image(display, data);
    }

    /**
     * Creates a palette data for specified index color model.
     * 
     * @param cModel an index color model
     * @return created palette data
     */
    private static PaletteData createPaletteData(IndexColorModel cModel)
    {
        int size = cModel.getMapSize();
        byte[] reds = new byte[size];
        byte[] greens = new byte[size];
        byte[] blues = new byte[size];

        cModel.getReds(reds);
        cModel.getGreens(greens);
        cModel.getBlues(blues);
        RGB[] rgbs = new RGB[size];
        for (int i = 0; i < rgbs.length; i++)
        {
            // Java bytes are signed; masking turns e.g. byte -1 into 255.
            rgbs[i] = new RGB(reds[i] & 0xFF, greens[i] & 0xFF, blues[i] & 0xFF);
        }
        return new PaletteData(rgbs);
    }
}
