import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Background music: one looping MIDI track is current at a time. Choosing a track does not start
 * it; setPlaying does.
 */
public final class MusicPlayer
{
	private Player	player	= null;
	private String	track	= null;

	public MusicPlayer()
	{
		player = null;
		track = null;
	}

	/**
	 * Makes "/" + name the current track and releases the one before. The track already chosen is
	 * left as it is, playing or not.
	 */
	public final void playTrack(String name)
	{
		if (name.equals(track))
			return;

		close();
		track = name;
		try
		{
			InputStream is = getClass().getResourceAsStream("/" + name);
			if (is == null)
				throw new IOException(name);
			player = Manager.createPlayer(is, "audio/midi");
			player.setLoopCount(-1);
			player.prefetch();
		}
		catch (IOException e)
		{
			System.out.println("Music " + name + " could not be loaded.");
			player = null;
		}
		catch (MediaException e)
		{
			System.out.println("Music " + name + " could not be loaded.");
			player = null;
		}
	}

	/**
	 * Starts or resumes the current track, or stops it where it is.
	 */
	public final void setPlaying(boolean playing)
	{
		if (player == null)
			return;

		try
		{
			if (playing)
				player.start();
			else
				player.stop();
		}
		catch (MediaException e)
		{
		}
	}

	public final void pause()
	{
		setPlaying(false);
	}

	// stops and releases the current track
	public final void close()
	{
		setPlaying(false);
		if (player != null)
			player.close();
		player = null;
		track = null;
	}
}
