package app.game.render;

import android.graphics.Bitmap;

/**
 * Frame - stores a bitmap with some additional info
 * (offset, size, index)
 */
public class Frame
{
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;

    /**
     * Zero based frame index
     */
    public int index;

    /**
     * Bitmap of this frame; null once recycled.
     */
    public Bitmap bitmap;

    /**
     * This constructor leaves bitmap null and all sizes and offsets at zero.
     */
    Frame()
    {
    }

    /**
     * The bitmap must be non-null. Width and height are copied from it once.
     */
    public Frame(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        this.offsetX = 0;
        this.offsetY = 0;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public void recycle()
    {
        // After the first call, further calls do nothing.
        if (bitmap == null)
            return;

        bitmap.recycle();
        bitmap = null;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        // This recycles a bitmap that recycle() never released. It runs only when the garbage
        // collector gets to it.
        if (bitmap != null)
            bitmap.recycle();
        bitmap = null;
    }
}
