/*
 * Empty abstract base that makes frame holders Serializable.
 */
package app.game.render;

import java.io.Serializable;

public abstract class AbstractSerializableFrames implements Serializable
{
}
