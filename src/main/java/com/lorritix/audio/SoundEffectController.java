/*
 * Declares the sound-effect operations: loading, playing and unloading go by file name, while
 * pausing, resuming and stopping go by the track id that play returns, plus calls covering every
 * track.
 */
package com.lorritix.audio;

public interface SoundEffectController {
    public int preload(String fileName);
    public int play(String fileName, boolean isLooping);
    public int play3D(String fileName, boolean isLooping, float azimuth, float spread, float gain);
    public void pause(int trackId);
    public void resume(int trackId);
    public void stop(int trackId);
    public void pauseAll();
    public void resumeAll();
    public void stopAll();
    public void setVolume(float volume);
    public float getVolume();
    public void unload(String fileName);
    public void unloadAll();
}
