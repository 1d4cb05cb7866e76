/*
 * Collects byte chunks into a fixed 40000-byte array that never grows; toByteArray copies out only
 * the filled prefix.
 */
package app.game.render;

public class GrowableBuffer
{
    private int length;
    private byte[] data;

    private boolean dirty;

    public GrowableBuffer ()
    {
        data = new byte[40000];
        dirty = false;
    }

    public void release ()
    {
        data = null;
    }

    public int append (byte[] source, int size)
    {
        // A chunk that would pass capacity is rejected whole and length is kept: at length 39990,
        // appending 20 gives 40010, so -1 is returned.
        int newLength = length + size;
        if(newLength > data.length)
        {
            return -1;
        }else
        {
            System.arraycopy (source, 0, data, length, size);
            length += size;
            return length;
        }
    }

    public void reset ()
    {
        length = 0;
        dirty = false;
    }

    public byte[] toByteArray ()
    {
        byte[] bytes = new byte[length];
        System.arraycopy (data, 0, bytes, 0, length);
        return bytes;
    }

    public byte[] getBuffer()
    {
        return data;
    }

    public int size ()
    {
        return length;
    }
}
