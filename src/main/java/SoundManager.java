/**
 * Only the type of GameState.soundManager, which nothing reads or writes; no member of it is used.
 */
public class SoundManager {
}
