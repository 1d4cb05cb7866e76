package viewmodel.init;

public final class ResourceIds {

    // Android resource id
    public static final int containerId = 2131296476;
}
