package itemsadder.packet;

/**
 * Plays the sound (a namespaced sound id).
 */
class PlaySoundAction extends ItemUseAction {
    final String sound;

    public PlaySoundAction(String sound) {
        this.sound = sound;
    }
}
