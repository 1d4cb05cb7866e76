/*
 * Gives each fish index a strength range from two parallel 17-entry tables, so indices 0 to 16 are
 * valid.
 */
package com.gh.touchfish;

public class SceneSizes
{

    SceneSizes(GameEngine g)
    {
        game = g;
        loadingTask = new misc.LayoutInfo();
        text = "";
    }
    public static final int baseStrength[] = 
    {
        0x140, 0x46, 100, 100, 0xd2, 0x5a, 0x140, 0x10e, 0x140, 0x140, 
        360, 0xd2, 0xdc, 0xdc, 0x1a4, 0x1cc, 0x1d6
    };
    public static final float strengthScale[] = 
    {
        2.4F, 2.2F, 2.2F, 2.1F, 2.5F, 2.5F, 2.5F, 2.3F, 2.7F, 2.8F, 
        2.7F, 2.1F, 2.1F, 2.2F, 3F, 3F, 3F
    };
    misc.LayoutInfo loadingTask;
    String text;
    int cursor;
    GameEngine game;
    
    /**
     * The maximum is base times scale, truncated: index 0 gives 320 × 2.4 = 768, and index 1 gives
     * 70 × 2.2 = 154.
     */
    public int maxStrength(int fishIndex)
    {
        return (int)(baseStrength[fishIndex] * strengthScale[fishIndex]);
    }
    
    public int minStrength(int fishIndex){
        return baseStrength[fishIndex];
    }

}
