package unnamed;

// Scene node that holds a single model; only the first model passed in is kept

public final class ModelSprite extends NodeGroup {

    public int roll = 0;
    private int loadCount = 0;

    private GameObject model;

    public final void setModel(GameObject model) {
        // Only the first call stores and attaches a model; later calls just count.
        if (loadCount == 0) { this.model = model; }
        if (loadCount < 1) { addChild(model); }
        loadCount++;
    }

    private void applyFrame() {

        // setRoll and setUniformScale need setModel to have run first.
        model.setAngles(0, 0, roll);

    }

    public final void setRoll(int frameStart) {
        roll = frameStart;
        applyFrame();
    }

    public final void setUniformScale(int scale) {
        model.setScaling(scale, scale, scale);
    }
}
