package com.gh.touchfish;

public class SceneSizes
{

    SceneSizes(GameEngine g)
    {
        game = g;
        scene = new misc.LayoutInfo();
        text = "";
    }
    public static final int width[] = 
    {
        0x140, 0x46, 100, 100, 0xd2, 0x5a, 0x140, 0x10e, 0x140, 0x140, 
        360, 0xd2, 0xdc, 0xdc, 0x1a4, 0x1cc, 0x1d6
    };
    public static final float scale[] = 
    {
        2.4F, 2.2F, 2.2F, 2.1F, 2.5F, 2.5F, 2.5F, 2.3F, 2.7F, 2.8F, 
        2.7F, 2.1F, 2.1F, 2.2F, 3F, 3F, 3F
    };
    misc.LayoutInfo scene;
    String text;
    int cursor;
    GameEngine game;
    
    public int scaledWidth(int val)
    {
        return (int)(width[val] * scale[val]);
    }
    
    public int baseWidth(int val){
        return width[val];
    }

}
