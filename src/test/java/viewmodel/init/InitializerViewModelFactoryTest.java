/*
 * Tests InitializerViewModelFactory. A create with extras should use the last initializer
 * registered for the class and hand it those extras. A class with no initializer, or an
 * initializer whose result is not a ViewModel, should throw IllegalArgumentException ending in the
 * class name. The plain create(Class) should be unsupported.
 */
package viewmodel.init;

import static org.junit.Assert.*;

import androidx.lifecycle.ViewModel;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class InitializerViewModelFactoryTest {
	static class Counter extends ViewModel {
		final CreationExtras extras;
		Counter(CreationExtras extras) { this.extras = extras; }
	}

	static class Other extends ViewModel {
	}

	@Test
	public void createsFromTheLastMatchingInitializer() {
		// A one-element array lets the lambda record the object it built, since a lambda cannot
		// assign a local variable.
		Counter[] last = new Counter[1];
		InitializerViewModelFactory factory = new InitializerViewModelFactory(
				new ViewModelInitializer<>(Counter.class, e -> new Counter(null)),
				new ViewModelInitializer<>(Counter.class, e -> last[0] = new Counter(e)),
				new ViewModelInitializer<>(Other.class, e -> new Other()));
		CreationExtras extras = new CreationExtras();
		Counter counter = factory.create(Counter.class, extras);
		assertSame(last[0], counter);
		assertSame(extras, counter.extras);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Test
	public void noMatchOrNoViewModelThrowsAndPlainCreateIsUnsupported() {
		InitializerViewModelFactory factory = new InitializerViewModelFactory(
				new ViewModelInitializer(Counter.class, (Function1) e -> "not a view model"));
		for (Class<? extends ViewModel> c : new Class[] {Other.class, Counter.class}) {
			try {
				factory.create(c, new CreationExtras());
				fail();
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage().endsWith(c.getName()));
			}
		}
		try {
			factory.create(Counter.class);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}
}
