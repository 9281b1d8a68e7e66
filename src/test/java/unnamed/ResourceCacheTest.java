package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** The model cache: its first user gets the cached model, later users a copy of their own. */
public class ResourceCacheTest {

    @Test
    public void aModelAcquiredBeforeItsRegistrationIsCopiedForTheNextUser() {
        GameObject first = TextureModelCache.acquireModelByName("pickup_health");
        GameObject second = TextureModelCache.acquireModelByName("pickup_health");
        assertNotNull(first);
        // Not the same object: the second caller must get a copy of its own, not the cached model.
        assertNotSame(first, second);
    }
}
