/*
 * Unlike androidx, create with CreationExtras has no default here that falls back to
 * create(Class).
 */
package androidx.lifecycle;

import viewmodel.init.CreationExtras;

/**
 * A plain stand-in for androidx.lifecycle.ViewModelProvider: only its Factory contract.
 */
public class ViewModelProvider {

	public interface Factory {

		// A factory that only creates from CreationExtras does not support this one.
		default <T extends ViewModel> T create(Class<T> modelClass) {
			throw new UnsupportedOperationException("Factory.create(Class) is unsupported: this Factory needs CreationExtras, use create(Class, CreationExtras)");
		}

		<T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras);
	}
}
