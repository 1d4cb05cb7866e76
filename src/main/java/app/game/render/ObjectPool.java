/*
 * Defines holder types for drawn geometry as inner classes of a pool: parts that carry vertex
 * arrays, groups made of parts, rectangles and labels, plus queue nodes and entries. Factory
 * methods hand out fresh frame sequences, entries and group queues. A group owns its parts, and
 * clearing it clears its first partCount parts and drops its rect, label and part arrays. A
 * GroupQueue keeps up to 100 reusable Node slots, each pointing at one group, and reset clears
 * every occupied node's group before emptying the slots, so a group given to the queue is torn
 * down when the queue is reset.
 */
package app.game.render;

public class ObjectPool
{
    public class Part
    {
        public short x;
        public short y;
        /**
         * Room for 20 vertices is allocated for each part, and the slots start out null.
         */
        public ObjectPool.Vertex[] vertices = new ObjectPool.Vertex[20];
        short width;
        short height;
        short offsetX;
        short offsetY;
        short depth;

        public Part(short x, short y, short width, short height, short offsetX, short offsetY, short depth)
         {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.depth = depth;
        }

        /**
         * After clear, vertices is null, so code that reads a cleared part must check it first.
         */
        public void clear()
        {
            this.vertices = null;
        }
    }

    public class Vertex
    {
        /**
         * Every vertex value is a short, so it must fit in -32768 to 32767.
         */
        public short x;
        public short y;
        public short u;
        public short v;
        public short color;

        public Vertex(short x, short y, short u, short v, short color)
        {
            this.x = x;
            this.y = y;
            this.u = u;
            this.v = v;
            this.color = color;
        }
    }

    public class Group
    {
        public int id;
        public String name = "";
        public int partCount;
        public ObjectPool.Part[] parts;
        public int rectCount;
        public ObjectPool.Rect2[] rects;
        public ObjectPool.Label[] labels;

        public void clear()
        {
            this.rects = null;
            this.labels = null;

            // Only the first partCount entries are cleared, so partCount must not exceed
            // parts.length and each of those entries must be non-null.
            for (int i = 0; i < this.partCount; ++i)
                this.parts[i].clear();
            this.parts = null;
        }
    }

    public class Label
    {
        public String text;
        short x;
        short y;

        public Label(short x, short y)
        {
            this.x = x;
            this.y = y;
        }
    }

    public class Node
    {
        public ObjectPool.Group group;
        String label;

        public Node()
        {
            super();
            this.label = "";
        }

        public void clear()
        {
            // group must be set before clear runs, and the group itself is cleared, not only
            // unlinked, so a group that is also referenced elsewhere is emptied too.
            this.group.clear();
            this.group = null;
            this.label = "";
        }
    }

    public class Entry
    {
        public Frame part;
        public ObjectPool.Group group;
        int x;
        int y;
        int width;
        int height;
        int index;

        public Entry()
        {
            super();
        }
    }

    public class GroupQueue
    {
        public ObjectPool.Node[] items;
        public int count;

        public GroupQueue()
        {
            super();
            // Fixed capacity of 100 nodes, and count indexes this array directly, so it must stay
            // below 100.
            this.items = new ObjectPool.Node[100];
        }

        public void add(ObjectPool.Group group)
        {
            ObjectPool.Node node;
            // A node is created the first time its slot is used and is reused after that until
            // reset.
            if(this.items[this.count] == null) {
                // Node is an inner class, so it has to be built through the enclosing pool
                // instance.
                node = ObjectPool.this.new Node();
                this.items[this.count] = node;
            }

            this.items[this.count].group = group;
        }
    
        public void reset()
        {
            // All 100 slots are scanned, whatever count is.
            for(int i = 0; i < this.items.length; ++i) {
                ObjectPool.Node node = this.items[i];
                if(node == null) {
                    continue;
                }

                // The node's group must be set here, since node.clear calls into it.
                node.clear();
                this.items[i] = null;
            }
            
            this.count = 0;
        }
    }

    public class Rect2
    {
        public short left;
        public short top;
        public short right;
        public short bottom;

        public Rect2(short left, short top, short right, short bottom)
        {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public ObjectPool()
    {
        super();
    }

    /**
     * Each factory call returns a new object, and nothing is recycled by these methods.
     */
    public FrameSequence newFrameSequence()
    {
        return new FrameSequence();
    }

    public Entry newEntry()
    {
        return new Entry();
    }

    public GroupQueue newGroupQueue()
    {
        return new GroupQueue();
    }
}
