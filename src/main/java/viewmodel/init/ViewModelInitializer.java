/*
 * Immutable pair of a ViewModel class and its factory function, both set once in the constructor
 * and exposed through getters.
 */
package viewmodel.init;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

/**
 * Pairs a ViewModel class with the function that creates it from the CreationExtras.
 */
public final class ViewModelInitializer<T extends ViewModel> {

    private final Class<T> clazz;
    /**
     * Kotlin's Function1 type lets a Kotlin lambda be passed in directly as the factory.
     */
    private final Function1<CreationExtras, T> initializer;

    public ViewModelInitializer(Class<T> clazz, Function1<CreationExtras, T> initializer)
    {
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public Function1<CreationExtras, T> getInitializer() {
        return initializer;
    }
}
