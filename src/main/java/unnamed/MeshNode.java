/*
 * Wraps an M3G scene graph loaded from a .m3g resource so it can act as a game scene node. Loading
 * keeps the first Group found, and copies share that same root. During traversal, render computes
 * a model-view matrix from the camera's world transform and registers the node in its priority
 * slot. drawOpaque later turns that matrix into an M3G Transform and renders the root immediately,
 * with depth testing and writing turned off. attach walks the group tree and swaps textures on
 * each mesh.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class MeshNode extends GameObject {

    /**
     * Scratch objects reused on every draw to avoid allocation; all instances share them.
     */
    private static Transform tmpTransform = new Transform();
    private static float[] matrixBuffer = new float[16];
    private Node root;
    private static CompositingMode compositingMode;

    public MeshNode(String modelPath) {
        loadModel(modelPath);
        priority = 0;
        // The compositing mode is created once and shared by all appearances that attach touches.
        if (compositingMode == null) {
            compositingMode = new CompositingMode();
            compositingMode.setDepthTestEnable(false);
            compositingMode.setDepthWriteEnable(false);
        }
    }

    public MeshNode(MeshNode source) {
        priority = 0;
        // The root object is shared, so textures attached through either copy change both.
        root = source.root;
        super.parent = source.parent;
        visible = source.visible;
    }

    private void loadModel(String name) {
        try {
            Object3D[] models = Loader.load(ImageUtil.loadEncryptedBytes(name + ".m3g"), 0);
            // Only the first Group is kept. If there is none, or loading throws, root ends up
            // null.
            for (int i = 0; i < models.length; i++) {
                if (models[i] instanceof Group) {
                    root = (Node) models[i];
                    break;
                }
            }
        } catch (Exception e) {
            root = null;
        }
    }

    public final void drawOpaque() {
        modelViewTransform.toFloatArray(matrixBuffer);
        // clear the translation column before handing the matrix to M3G
        int index = 3;
        matrixBuffer[index] = 0.0f;
        // index steps 3, 7, 11: the fourth entry of each of the first three rows.
        matrixBuffer[index += 4] = 0.0f;
        matrixBuffer[index += 4] = 0.0f;
        tmpTransform.set(matrixBuffer);
        Graphics3DRenderer.graphics3D.render(root, tmpTransform);
    }

    @Override
    public final void render(CameraNode camera, SceneTraverser traverser) {
        if (visible) {
            // The inverted camera world transform is the only transform used; no per-object matrix
            // is combined here.
            modelViewTransform = camera.worldTransform.invert(modelViewTransform);
            traverser.setSlot(priority, this);
        }
    }

    @Override
    public final void submit(CameraNode camera, SceneTraverser traverser) {
        render(camera, traverser);
    }

    @Override
    public final SceneNode copy() {
        return new MeshNode(this);
    }

    @Override
    public final void attach(TextureSet textures) {
        // Requires root to be a Group and textures to be a TextureArray; other types throw
        // ClassCastException.
        applyTextures((Group) root, ((TextureArray) textures).textures);
    }

    private void applyTextures(Group parentGroup, Texture2D[] textures) {
        for (int i = 0; i < parentGroup.getChildCount(); i++) {
            Node child;
            if ((child = parentGroup.getChild(i)) instanceof Mesh) {
                // The mesh's user ID picks the texture index. An out-of-range ID falls back to
                // index 0: with two textures, ID 5 uses textures[0].
                int textureId = ((Mesh) child).getUserID();
                for (int submeshIndex = 0; submeshIndex < ((Mesh) child).getSubmeshCount(); submeshIndex++) {
                    Appearance appearance;
                    (appearance = ((Mesh) child).getAppearance(submeshIndex)).setMaterial(null);
                    appearance.setCompositingMode(compositingMode);
                    // Only submeshes that already have a texture are changed. A null array clears
                    // their texture.
                    if (appearance.getTexture(0) != null) {
                        if (textures != null) {
                            if (textureId < textures.length) {
                                appearance.setTexture(0, textures[textureId]);
                            } else {
                                appearance.setTexture(0, textures[0]);
                            }
                        } else {
                            appearance.setTexture(0, null);
                        }
                    }
                }
            } else if (child instanceof Group) {
                // Recurses so meshes nested in subgroups are retextured as well.
                applyTextures((Group) child, textures);
            }
        }
    }

    @Override
    public final void release() {
        root = null;
    }
}
