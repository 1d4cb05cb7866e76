/*
 * Empty abstract base for classes that implement FrameDecoder.
 */
package app.game.render;

public abstract class AbstractFrameDecoder implements FrameDecoder
{
}
