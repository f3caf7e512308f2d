/**
 * Only the type of GameState.hud, which nothing reads or writes; no member of it is used.
 */
public class SoundManager {
}
