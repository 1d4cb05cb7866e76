package viewmodel.init;

/**
 * The extra values handed to a ViewModelInitializer when its ViewModel is created.
 */
public class CreationExtras {
}
