/*
 * Sends one player command, chosen by the code given at construction, to the media player widget
 * found by setting 1; any other kind of node, or an unknown code, does nothing.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class DispatchAction extends Action {

	private short code;

	public DispatchAction(short code) {
		this.code = code;
	}

	public void execute() {
		SceneNode node = Nemo.pageCanvas.getComponent(settings
				.getInteger((short) 1));
		if (!(node instanceof MediaPlayerWidget)) {
			return;
		}
		MediaPlayerWidget player = (MediaPlayerWidget) node;
		switch (code) {
		case 216:
			Integer resourceId = settings
					.getInteger((short) 2);
			// Play is skipped when setting 2 is absent.
			if (resourceId != null) {
				player.play(resourceId);
			}
			break;
		case 217:
			player.pause();
			break;
		case 218:
			player.stop();
			break;
		case 219:
			player.fastForward();
			break;
		case 220:
			player.rewind();
			break;
		case 221:
			player.volumeUp();
			break;
		case 222:
			player.volumeDown();
			break;
		}
	}
}
