/*
 * Tracks a read position and limit for a canvas, with an optional callback; isChanged reports
 * whether the shared static sentinel differs from the copy taken at construction.
 */
package app.game.render;

public class ChangeTracker
{
    public static int sentinel;
    AbstractFrameDecoder callback;
    int offset;
    int limit;
    int pending;
    Canvas2 source;
    int timeout;
    int snapshot;

    public ChangeTracker (Canvas2 src)
    {
        // Taken once here, so any later assignment to sentinel makes isChanged true.
        snapshot = sentinel;
        limit = 0;
        offset = 0;
        timeout = 1000;
        pending = -1;
        this.source = src;
    }

    public void clearCallback ()
    {
        callback = null;
    }

    public void setPending (int position)
    {
        pending = position;
    }

    public boolean isChanged ()
    {
        return snapshot != sentinel;
    }
}
