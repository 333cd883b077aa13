/*
 * Plays one stored sound resource at a time through an MMAPI Player and shows its state, position
 * and volume as the label's text. play reuses the open player while the same resource id is
 * requested; otherwise it closes that player and builds a new one from the resource's bytes.
 * pause, stop, the seek methods and the volume methods act on that player and do nothing without
 * one. playerUpdate and onResult may close the player, after which the next play opens a new one,
 * and paint rebuilds the text on each repaint.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a sound resource of the store (key 1 its content type, key 3 its
 * data) and shows the player's state and position.
 */
public final class MediaPlayerWidget extends TextLabel implements PlayerListener {

	private Player player;
	private Integer resource;
	private String state = "Stopped";

	public final void play(Integer resourceId) {
		try {
			// A new player is built only for a different resource or after close; the whole stream
			// is copied into memory first, and key 1 of the resource is the player's content type.
			if (player == null || !resourceId.equals(resource)) {
				close();
				PropertyMap sound = Nemo.resources.load(resourceId);
				InputStream in = sound.getData().open();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					data.write(buffer, 0, n);
				}
				in.close();
				player = Manager.createPlayer(new ByteArrayInputStream(data.toByteArray()), sound.getString((short) 1));
				player.addPlayerListener(this);
				player.realize();
				resource = resourceId;
			}
			player.start();
			state = "Playing";
		} catch (Exception e) {
			Nemo.logger.log("Cannot play " + resourceId + ": " + e, 40000);
		}
	}

	public final void pause() {
		if (player != null) {
			stopPlayer();
			state = "Paused";
		}
	}

	public final void stop() {
		// the player's end can clear the field meanwhile
		final Player current = player;
		if (current != null) {
			stopPlayer();
			// Seeks back by the current position, which moveBy clamps at 0, so a later play starts
			// from the beginning.
			moveBy(-current.getMediaTime());
			state = "Stopped";
		}
	}

	public final void fastForward() {
		// 5,000,000 microseconds, which is five seconds.
		moveBy(5000000L);
	}

	public final void rewind() {
		moveBy(-5000000L);
	}

	public final void volumeUp() {
		changeVolume(10);
	}

	public final void volumeDown() {
		changeVolume(-10);
	}

	/** The volume level, 0 to 100, or -1 without a player. */
	final int getVolume() {
		VolumeControl volume = volumeControl();
		return volume == null ? -1 : volume.getLevel();
	}

	private VolumeControl volumeControl() {
		return player == null ? null : (VolumeControl) player.getControl("VolumeControl");
	}

	/** The position in microseconds, or 0 without a player. */
	final long getPosition() {
		return player == null ? 0 : player.getMediaTime();
	}

	private void changeVolume(int step) {
		VolumeControl volume = volumeControl();
		if (volume != null) {
			// VolumeControl clamps the level to 0 to 100, so repeated steps stop at the ends.
			volume.setLevel(volume.getLevel() + step);
		}
	}

	private void moveBy(long microseconds) {
		if (player != null) {
			try {
				// A negative target is clamped to 0; an exception from setMediaTime is logged, not
				// thrown.
				player.setMediaTime(Math.max(0, player.getMediaTime() + microseconds));
			} catch (Exception e) {
				Nemo.logger.log("Cannot move the player: " + e, 40000);
			}
		}
	}

	private void stopPlayer() {
		try {
			player.stop();
		} catch (Exception e) {
			Nemo.logger.log("Cannot stop the player: " + e, 40000);
		}
	}

	private void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public final void playerUpdate(Player source, String event, Object data) {
		if (PlayerListener.END_OF_MEDIA.equals(event) && source == player) {
			// closed at the end (MicroEmulator's players close themselves): the next play opens anew
			close();
			state = "Stopped";
		}
		if (Nemo.pageCanvas != null) {
			Nemo.pageCanvas.repaint();
		}
	}

	public final void onResult(Event event) {
		super.onResult(event);
		if (event.type == 104) {
			close();
		}
	}

	public final void paint(Graphics graphics) {
		long seconds = getPosition() / 1000000L;
		// Formats the position as minutes and zero-padded seconds: 75 s gives 1:15, and 65 s gives
		// 1:05.
		String text = state + " " + seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
		if (player != null) {
			text += " vol " + getVolume();
		}
		this.chars = text.toCharArray();
		super.paint(graphics);
	}
}
