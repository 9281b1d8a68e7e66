/*
 * Plays looping MIDI music through MMAPI and uses GameData.musicRestartPending to signal when
 * playback must be restarted. play creates and starts a new player, stop mutes and halts it,
 * resume unmutes and restarts it, and close releases it. A deviceUnavailable event on an open
 * player sets deviceLost. The next deviceAvailable event then raises the pending flag, which the
 * MIDlet loop answers by calling play again.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {

    public Player player;
    public boolean deviceLost;
    private VolumeControl volumeControl;
    private boolean hasVolumeControl = false;

    public MidiPlayer() {
	// Volume control is always assumed present; the constructor sets this true unconditionally.
	hasVolumeControl = true;
	deviceLost = false;
    }

    @Override
    public final void playerUpdate(Player player, String event, Object eventData) {
	if (event.compareTo("deviceUnavailable") == 0 && player != null && player.getState() != Player.CLOSED) {
	    deviceLost = true;
	}

	if (event.compareTo("deviceAvailable") == 0 && deviceLost) {
	    deviceLost = false;
	    GameData.musicRestartPending = true;
	}
    }

    public final void play(String path) {
	try {
	    player = Manager.createPlayer(getClass().getResourceAsStream(path),"audio/midi");
	    player.addPlayerListener(this);
	    // A loop count of -1 repeats the track indefinitely.
	    player.setLoopCount(-1);
	    player.start();

	    if (hasVolumeControl == true) {
		volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
		// Level 40 on MMAPI's 0–100 scale.
		volumeControl.setLevel(40);
	    }
	    GameData.musicRestartPending = false;
	} catch (Exception e) {
	    // On failure the restart flag stays raised for a later retry, and any partly created
	    // player is released.
	    GameData.musicRestartPending = true;
	    if (player != null) {
		player.deallocate();
		player.close();
	    }
	    player = null;
	}
    }

    public final void stop() {
	try {
	    // Muting before stopping keeps the player silent while it halts.
	    if (hasVolumeControl == true) {
		try {
		    if (volumeControl != null) {
			volumeControl.setMute(true);
		    }
		} catch (Exception e) {
		}
	    }
	    player.stop();
	} catch (Exception exception1) {
	}
    }

    public final void resume() {
	try {
	    // With music disabled nothing is restarted, yet the pending flag is still cleared.
	    if (GameData.musicEnabled) {
		if (hasVolumeControl) {
		    try {
			if (volumeControl != null) {
			    volumeControl.setMute(false);
			}
		    } catch (Exception e) {
		    }
		}
		player.start();
	    }
	    GameData.musicRestartPending = false;
	} catch (Exception e) {
	    GameData.musicRestartPending = true;
	    if (player != null) {
		player.deallocate();
		player.close();
	    }
	    player = null;
	}
    }

    public final void close() {
	try {
	    // Stops only a started player before releasing it. Every exception is swallowed, including
	    // the one thrown when there is no player.
	    if (player.getState() == Player.STARTED) {
		player.stop();
	    }
	    player.deallocate();
	    player.close();
	} catch (Exception exception1) {
	}
    }
}
