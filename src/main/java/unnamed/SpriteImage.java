/*
 * Wraps a MIDP Image with width and height fields cached by setImage; the getters instead ask the
 * current image, returning 0 when none is set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteImage
{
    public Image image;
    public int width;
    public int height;

    public SpriteImage()
    {
        this.image = null;
        this.width = 0;
        this.height = 0;
    }

    public final void setImage(Image i)
    {
        // The image must be non-null, since its size is read at once.
        this.image = i;
        this.width=this.image.getWidth();
        this.height=this.image.getHeight();
    }

    public final int getWidth()
    {
        if(this.image!=null)
        {
            return this.image.getWidth();
        }

        return 0;
    }

    public final int getHeight()
    {
        if(this.image!=null)
        {
            return this.image.getHeight();
        }

        return 0;

    }
}
