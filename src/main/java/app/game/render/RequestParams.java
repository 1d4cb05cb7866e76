/*
 * Parses and rebuilds '&'-joined key=value strings, keeping the pairs in a list in insertion
 * order. Lookups scan that list and act on the first exact name match. The raw string changes only
 * through rebuild, append or clear, so put, remove and setCommand leave it out of step until
 * rebuild runs. The command comes from the CMD key at parse time, and setCommand writes both the
 * field and that key.
 */
package app.game.render;

import java.util.ArrayList;

public class RequestParams
{
    private String command;
    private String raw;
    ArrayList<Param> params = new ArrayList<> ();
    public byte[] data;
    private int statusA,statusB,statusC;
    public RequestParams ()
    {
        command = "";
        raw = "";
        statusA= statusB= statusC = 0;
    }

    public RequestParams (String data)
    {
        // split drops trailing empty strings, so "a=1&" yields one pair.
        String[] pairs = data.split ("&");
        for(int i = 0; i < pairs.length; i++)
        {
            params.add (new Param (pairs[i]));
        }
        raw = data;
        statusA= statusB= statusC = 0;
        // Null when no CMD pair exists.
        command = this.get ("CMD");
    }

    public void append (String data)
    {
        // Only raw grows; the pairs are not reparsed.
        raw += data;
    }

    public void put (String key, String value)
    {
        int index = indexOf (key);
        if(index < 0)
        {
            params.add (new Param (key, value));
        }else
        {
            // Only the first match is updated; later duplicate keys from parsing stay as they
            // were.
            params.get(index).value = value;
        }
    }

    public void putInt (String key, int value)
    {
        int index = indexOf (key);
        if(index < 0)
        {
            params.add (new Param (key, value+""));
        }else
        {
            params.get(index).value = value+"";
        }
    }

    public void clear ()
    {
        params.clear ();
        // Keeps the list object for reuse; command keeps its old value.
        data = null;
        raw = "";
        statusA= statusB= statusC = 0;
    }

    public void release ()
    {
        params = null;
        data = null;
    }

    /**
     * 键的索引
     */
    public int indexOf (String key)
    {
        for(int i = 0; i < params.size (); i++)
        {
            if(params.get (i).name.equals (key))
            {
                return i;
            }
        }
        return -1;
    }

    public boolean contains (String key)
    {
        return indexOf (key) >= 0;
    }

    public void rebuild ()
    {
        // Each pair but the last gets a trailing '&', so [a=1, b=2] becomes "a=1&b=2"; a pair
        // parsed without '=' renders as "name=null".
        raw = "";
        int size = params.size ();
        if(size < 1)
        {
            return;
        }
        if(size > 1)
        {
            for(int i = 0; i < size - 1; i++)
            {
                raw += params.get (i).toParamString ();
            }
            raw += params.get (size - 1).toPairString ();
        } else
        {
            raw += params.get (0).toPairString ();
        }

    }

    public byte[] getBytes ()
    {
        return raw.getBytes ();
    }

    public String getCommand ()
    {
        return command;
    }

    public String getRaw ()
    {
        return raw;
    }

    public int getInt (String key)
    {
        int index = indexOf (key);
        if(index < 0)
        {
            // A missing key reads as 0, the same as a stored "0".
            return 0;
        }else
        {
            // Throws NumberFormatException for non-numeric text or for a null value.
            return Integer.parseInt (params.get (index).value);
        }
    }

    public int removeInt (String key)
    {
        int index = indexOf (key);
        if(index < 0)
        {
            return 0;
        }else
        {
            // The pair is removed before parsing, so it is gone even if the parse throws.
            return Integer.parseInt(params.remove (index).value);
        }
    }

    public String get (String key)
    {
        int index = indexOf (key);
        if(index < 0)
        {
            return null;
        }else
        {
            return params.get (index).value;
        }
    }

    public String remove (String key)
    {
        int index = indexOf (key);
        if(index < 0)
        {
            return null;
        }else
        {
            return params.remove (index).value;
        }
    }

    public void setCommand (String command)
    {
        this.command = command;
        this.put ("CMD", command);
    }

    public class Param implements Cloneable
    {
        String name;
        String value;

        public Param (String str)
        {
            // Limit 2 keeps later '=' in the value: "k=a=b" gives name k, value "a=b".
            String[] parts = str.split ("=", 2);
            if(parts.length < 2)
            {
                this.name = parts[0];
            }else
            {
                this.name = parts[0];
                this.value = parts[1];
            }
        }

        public Param (String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public String toParamString ()
        {
            return name + "=" + value + "&";
        }

        public String toPairString ()
        {
            return name + "=" + value;
        }
    }
}
