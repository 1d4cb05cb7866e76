package androidx.lifecycle;

/**
 * A plain stand-in for the R8-renamed androidx.lifecycle helper that holds the default body of
 * ViewModelProvider.Factory.create(Class): a factory that only creates from CreationExtras does
 * not support it.
 */
public final class g0_2 {

	public static <T extends ViewModel> T a(ViewModelProvider.Factory factory, Class<T> modelClass) {
		throw new UnsupportedOperationException("Factory.create(Class) is unsupported: this Factory needs CreationExtras, use create(Class, CreationExtras)");
	}
}
