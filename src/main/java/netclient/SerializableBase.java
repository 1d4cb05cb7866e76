/*
 * Empty abstract base that marks its subclasses as Java Serializable.
 */
package netclient;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class SerializableBase implements Serializable {

	public SerializableBase() {
	}

}
