/*
 * Draws a rank number image and name label above rival ships a short way ahead of the player. Each
 * label point is projected from the ship into screen space through the camera. drawRivals treats
 * vehicles[0] as the player and maps ranks back to array indices to find the racers just ahead.
 * numberImages is static, so the constructor reloads it for every instance and dispose clears it
 * for all of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankLabelRenderer {

    private static Image[] numberImages;
    private int[] drawOrder;
    public boolean visible;
    private Vector3D labelPosition;

    public RankLabelRenderer() {
        this.labelPosition = new Vector3D();
        numberImages = new Image[6];
        for (int i = 0; i < numberImages.length; i++) {
            numberImages[i] = ImageUtil.loadEncryptedImage("/DorteNor/content/interface/numbers/num_" + (i + 1) + ".png");
        }
        this.drawOrder = new int[numberImages.length];
    }

    /**
     * Builds drawOrder[rank - 1] = array index. For example, if vehicles[2] has rank 1, then
     * drawOrder[0] = 2. Ranks must be distinct values from 1 to 6, and only the first six vehicles
     * are mapped.
     */
    private int[] buildDrawOrder(Ship[] vehicles) {
        for (int i = 0; i < drawOrder.length; i++) {
            if (vehicles.length > i) {
                drawOrder[vehicles[i].rank - 1] = i;
            }
        }
        return drawOrder;
    }

    public final void dispose() {
        labelPosition = null;
        if (numberImages != null) {
            for (int i = 0; i < numberImages.length; i++) {
                numberImages[i] = null;
            }
            numberImages = null;
        }
        drawOrder = null;
    }

    public final void updatePosition(CameraNode camera, Ship vehicle) {
        // toWorld is passed the current vector and its result is kept; visible reflects whether
        // projectPoint accepted the point.
        labelPosition = vehicle.toWorld(labelPosition);
        visible = camera.projectPoint(this.labelPosition);
    }

    public final void drawRivals(Ship[] vehicles, CameraNode camera) {
        if (vehicles == null) {
            return;
        }
        drawOrder = buildDrawOrder(vehicles);
        int rank = vehicles[0].rank;
        float compLapRemainder = 0.0f;
        // labels for the two racers directly ahead of the player
        for (int i = (rank - 1) - 2 ; i < (rank - 1); i++) {
            // The remainder difference times the track length gives the distance ahead. A label is
            // drawn only when that distance is at least 0 and under 2500. The i < 0 test
            // short-circuits before drawOrder is indexed.
            if (!(i < 0) && (compLapRemainder = (vehicles[drawOrder[i]].getRemainder() - vehicles[0].getRemainder())) * LevelLoader.track.getTotalLength() < 2500 && compLapRemainder >= 0.0f) {
                updatePosition(camera, vehicles[drawOrder[i]]);
                if (visible) {
                    // The image top sits 20 px above the projected point, and the label starts 3
                    // px past the image's right half.
                    GameData.screenGraphics.drawImage(numberImages[vehicles[drawOrder[i]].rank - 1], labelPosition.x, labelPosition.y - 20, Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.drawText(vehicles[drawOrder[i]].label, labelPosition.x + ((numberImages[vehicles[drawOrder[i]].rank - 1].getWidth() >> 1) + 3), labelPosition.y - 20);
                }
            }
        }

    }

    public final void drawRival(Ship vehicle, Ship player, CameraNode camera) {
        if (vehicle == null) {
            return;
        }
        float compLapRemainder = 0.0f;
        // Same distance rule as drawRivals, for one given rival measured against the player.
        if ((compLapRemainder = (vehicle.getRemainder() - player.getRemainder())) * LevelLoader.track.getTotalLength() < 2500 && compLapRemainder >= 0.0f) {
            updatePosition(camera, vehicle);
            if (visible) {
                GameData.screenGraphics.drawImage(numberImages[vehicle.rank - 1], labelPosition.x, labelPosition.y - 20, Graphics.HCENTER | Graphics.TOP);
                TextRenderer.drawText(vehicle.label, labelPosition.x + ((numberImages[vehicle.rank - 1].getWidth() >> 1) + 3), labelPosition.y - 20);
            }
        }

    }

}
