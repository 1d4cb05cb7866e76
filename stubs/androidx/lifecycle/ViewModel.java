package androidx.lifecycle;

/**
 * A plain stand-in for androidx.lifecycle.ViewModel (the real one ships only as an AAR): the base
 * type of the objects a ViewModelProvider.Factory creates.
 */
public abstract class ViewModel {
}
