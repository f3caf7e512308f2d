/*
 * Wraps one MIDP Player for a MIDI resource. The constructor loads and prefetches it, play and
 * stop start or rewind it, and playerUpdate keeps the playing flag in step with player events,
 * restarting the track at its end when looping. volumeLevel is static, so a player created later
 * starts at the last level set on any instance.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements PlayerListener
{
  private Player player;
  public boolean playing;
  private boolean looping;
  private VolumeControl volumeControl;
  private static int volumeLevel = 100;

  public MidiPlayer(String s)
  {
    this.playing = false;
    this.looping = false;
    this.volumeControl = null;
    try
    {
      // Any failure is only logged, and volumeControl can then stay null; setVolume checks for
      // that.
      this.player = Manager.createPlayer(getClass().getResourceAsStream(s), "audio/midi");
      this.player.addPlayerListener(this);
      this.player.realize();
      this.player.prefetch();
      this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
      this.volumeControl.setLevel(volumeLevel);
    }
    catch (Exception e)
    {
      GameState.log(new StringBuffer().append("sound : ").append(s).append(" create fail.").toString());
    }
  }

  public final void setVolume(int level)
  {
    volumeLevel = level;
    if (this.volumeControl != null)
      this.volumeControl.setLevel(level);
  }

  public final void playerUpdate(Player source, String event, Object obj)
  {
    try
    {
      // Event names are compared by reference with the PlayerListener constants.
      if (event == STARTED)
      {
        this.playing = true;
        return;
      }
      // At end of media the track restarts only if the last play call asked for looping.
      if (event == END_OF_MEDIA)
      {
        this.playing = false;
        this.player.stop();
        if (this.looping)
          this.player.start();
        return;
      }
      if ((event == STOPPED) || (event == ERROR) || (event == DEVICE_UNAVAILABLE) || (event == CLOSED))
      {
        this.playing = false;
        this.player.stop();
      }
    }
    catch (Exception e)
    {
    }
  }

  public final void stop()
  {
    if (this.playing)
      try
      {
        this.player.stop();
        this.player.setMediaTime(0L);
        // Set here too: not every runtime sends the stopped and started events.
        this.playing = false;
      }
      catch (Exception e)
      {
      }
  }

  public final void play(boolean loop)
  {
    this.looping = loop;
    try
    {
      // If not playing, it starts. If already playing with loop set, it leaves the track running.
      // If already playing without loop, it rewinds and starts from the beginning.
      if (!this.playing)
      {
        this.player.start();
        this.playing = true;
        return;
      }
      if (loop)
        return;
      stop();
      this.player.setMediaTime(0L);
      this.player.start();
    }
    // Exception, as in stop(): a player that could not be created is null.
    catch (Exception e)
    {
    }
  }
}
