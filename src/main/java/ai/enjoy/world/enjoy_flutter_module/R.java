package ai.enjoy.world.enjoy_flutter_module;

public final class R {

    private R() {}
}
