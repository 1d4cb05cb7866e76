/*
 * Creates ViewModels by finding the initializer whose class equals the requested class and calling
 * its function with the creation extras.
 */
package viewmodel.init;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {

    private final ViewModelInitializer<?>[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers)
    {
        // A null argument throws at once instead of failing later in create.
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }


    @Override
    public ViewModel create(Class modelClass) {
        // The one-argument form is left to the interface's default behavior.
        return ViewModelProvider.Factory.super.create(modelClass);
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel = null;
        // The loop never breaks, so when several initializers match, the last match decides the
        // result.
        for ( ViewModelInitializer<?> initializer : initializers)
        {
            if (Intrinsics.areEqual(initializer.getClazz(), modelClass))
            {
                Object created = initializer.getInitializer().invoke(extras);
                // A result that is not a ViewModel becomes null, so it ends in the exception
                // below.
                viewModel = created instanceof ViewModel ? (ViewModel) created : null;
            }
        }

        if ( viewModel == null)
        {
            // This is thrown when no initializer matches, or when the last match returned
            // something that is not a ViewModel.
            throw new IllegalArgumentException("No initializer set for given class "+modelClass.getName());
        }

        // The cast is unchecked and relies on the class-equality match above.
        return (T)viewModel;
    }
}
