package unnamed;

public final class CallbackTask implements Tickable {

    private int argument;
    private Config handler;

    public CallbackTask(Config commandListener, int value) {
        handler = commandListener;
        argument = value;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void tick() {
        if (handler != null) {
            handler.setMode(argument);
        }
    }
}
