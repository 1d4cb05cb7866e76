/*
 * Keeps an ordered list of named frames, each wrapping a bitmap. addFrame appends an entry and
 * gives it its position as its index. clear recycles every remaining bitmap and then empties the
 * list.
 */
package app.game.render;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FrameSequence
{
    ArrayList<FrameEntry> frames = new ArrayList<FrameEntry>();

    public void clear()
    {
        for (int i=0; i<frames.size(); i++)
        {
            FrameEntry entry = frames.get(i);
            // frames is package-visible, so null entries are skipped.
            if (entry != null)
                entry.release();
        }
        frames.clear();
    }

    public void addFrame(Bitmap image, String frameName)
    {
        FrameEntry entry = new FrameEntry(image, frameName);
        // The index is taken before the add, so the first frame gets 0. Because entries are only
        // appended or all cleared, each index stays equal to its position.
        entry.frame.index = frames.size();
        frames.add(entry);
    }

    public class FrameEntry
    {
        public Frame frame;
        public String name;

        public FrameEntry(Bitmap image, String frameName)
        {
            // Frame reads the bitmap's width and height, so a null image throws here.
            this.frame = new Frame(image);
            this.name = frameName;
        }

        public void release()
        {
            if (frame != null)
                frame.recycle();
            // Clearing the fields makes a second release call do nothing.
            frame = null;
            name = null;
        }
    }
}
