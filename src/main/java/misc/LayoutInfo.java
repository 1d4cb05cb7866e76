/*
 * A stateless object whose release does nothing.
 */
package misc;

/**
 * The fishing scene's loading task (SceneSizes.loadingTask). It holds nothing, so release has
 * nothing to free.
 */
public class LayoutInfo {

	public void release() {
	}
}
