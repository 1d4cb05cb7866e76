/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.game.render;

public final class ResourceIds
{
    public static final int resourceId = 2131492896;
}
