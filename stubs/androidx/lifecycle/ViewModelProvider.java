package androidx.lifecycle;

import viewmodel.init.CreationExtras;

/**
 * A plain stand-in for androidx.lifecycle.ViewModelProvider: only its Factory contract.
 */
public class ViewModelProvider {

	public interface Factory {

		<T extends ViewModel> T create(Class<T> modelClass);

		<T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras);
	}
}
