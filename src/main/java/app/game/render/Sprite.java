/*
 * Holds one sprite's placement and draw state. initLayout places the sprite from an anchor point
 * and alignment flags. The low two bits pick horizontal alignment, 1 for centred and 2 for the
 * right edge at x, and bits 2 and 3 pick vertical alignment the same way. From these it derives
 * the top-left, far corner, centre and half sizes, clears the frame links, alpha and colours, and
 * sets the default blend mode.
 */
package app.game.render;

import android.graphics.PorterDuffXfermode;

public class Sprite
{
    public int id;
    public int drawX;
    int offsetY;
    public int drawY;
    public int left;
    public int top;
    public int y;
    public int currentX;
    public int centerX;
    public int centerY;
    public int baseWidth;
    public int baseHeight;
    int offsetX;
    int halfWidth;
    int halfHeight;
    public int alignFlags;
    public boolean visible;
    public boolean flipped;
    public int gravity;
    public int alpha;
    public PorterDuffXfermode blendMode;
    public int[] colors;
    
    public Frame parentPart;
    public Frame firstPart;
    public Frame lastPart;
    public Frame anchorPart;
    
    public int frame;
    public int x;
    public int bottom;

    public Sprite() {
        super();
        
        // Four colour slots, each set to zero again by initLayout.
        this.colors = new int[4];
        
        this.flipped = false;
    }
    
    public void initLayout(int id, int x, int y, int spriteWidth, int spriteHeight,
        int alignFlags, Frame anchorPart) {

        this.id = id;
        this.visible = true;
        this.anchorPart = anchorPart;
     
        // The anchor frame's size is added to the size used for alignment and the stored sizes.
        if(anchorPart != null) {
            spriteWidth += anchorPart.width;
            spriteHeight += anchorPart.height;
        }

        int halfWidth;
        int halfHeight;

        // x and y keep the anchor point as passed, and the case 1 assignment below writes back the
        // same x.
        this.x = x;
        this.y = y;

        this.offsetX = 0;
        this.offsetY = 0;

        // Any other value, 0 or 3, leaves x as the left edge. With x 100, width 40 and flag 1,
        // left is 80 and offsetX is 20.
        switch(alignFlags & 3) {
            case 1: {
                halfWidth = spriteWidth / 2;
                x -= halfWidth;
                this.offsetX = halfWidth;
                this.x = x + halfWidth;
                break;
            }

            // No break is needed because this is the last case.
            case 2: {
                this.offsetX = spriteWidth;
                x -= spriteWidth;
            }
        }

        // Bits 2-3 do the same vertically, and the vertical shift is kept in offsetY.
        switch(alignFlags>>2 & 3) {
            case 1: {
                halfHeight = spriteHeight / 2;
                this.offsetY = halfHeight;
                y -= halfHeight;
                break;
            }

            case 2: {
                this.offsetY = spriteHeight;
                y -= spriteHeight;
            }
        }

        this.halfWidth = spriteWidth / 2;
        this.halfHeight = spriteHeight / 2;
        this.alignFlags = alignFlags;

        this.left = x;
        this.top = y;

        this.baseWidth = spriteWidth;
        this.baseHeight = spriteHeight;
        // drawX and drawY hold the far corner and centerX and centerY the centre, all in
        // absolute coordinates. With left 10 and width 40, drawX is 50 and centerX is 30.
        this.drawX = x + spriteWidth;
        this.drawY = y + spriteHeight;
        this.centerX = x + this.halfWidth;
        this.centerY = y + this.halfHeight;
        this.frame = 1;
        
        // parentPart starts as the anchor frame, while the first and last parts are cleared below.
        this.parentPart = anchorPart;
        
        // bottom and currentX start from the aligned top and left edges, y and x.
        this.bottom = y;
        this.currentX = x;

        this.lastPart = null;
        this.firstPart = null;

        this.alpha = 0;
        // The blend mode goes back to the canvas default and alpha and every colour slot to zero,
        // so no earlier effect carries over.
        this.blendMode = Canvas2.defaultXfermode;
        this.colors[3] = 0;
        this.colors[2] = 0;
        this.colors[1] = 0;
        this.colors[0] = 0;
    }
}
