/*
 * Wraps one Player and forwards playback, timing, rate and volume calls to it unchanged, while
 * frame, image, size, position and full-screen calls go through a cast to VideoPlayer. Callers can
 * ask isVideo first, since those casts throw ClassCastException when the wrapped player is
 * audio-only. The wrapper itself keeps a visibility flag, a clipping rectangle and an integer id
 * that defines equality and hashing.
 */
package com.sun.mmedia;

import com.sun.kvem.ScreenSpi;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;

public class MediaPlayer implements VideoPlayer {

    private Player player;
    private boolean visible;
    /**
     * Held only by this wrapper and never passed to the player; null until setClippingArea is
     * called.
     */
    private Rectangle movieClippingArea;
    /**
     * Sole basis of equals and hashCode, so wrappers sharing an id collide in hash-based
     * collections.
     */
    private int playerId;

    public MediaPlayer(Player player,int playerId) {
        this.player = player;
        this.playerId = playerId;
    }
    public void init(byte[] data, String type)
    throws MediaException {
        player.init(data,type);
    }

    public void init(String locator, String type)
    throws MediaException {
        player.init(locator,type);
    }
    public void start()throws MediaException {
        player.start();
    }
    public void resume() throws MediaException {
        player.resume();
    }
    public void stop() throws MediaException {
        player.stop();
    }
    /**
     * Visibility is cleared only after the player closes without throwing, so a failed close
     * leaves the flag unchanged.
     */
    public void close() throws MediaException {
        player.close();
        setVisible(false);
    }

    public void setMediaTime(long now)
    throws MediaException {
        player.setMediaTime(now);
    }

    public long getMediaTime() throws MediaException {
        return player.getMediaTime();
    }
    public long getDuration() throws MediaException {
        return player.getDuration();
    }
    public long mapFrameToTime(int frame) {
        // Precondition for this and every other unguarded cast: the wrapped player must implement
        // VideoPlayer.
        return ((VideoPlayer)player).mapFrameToTime(frame);
    }

    public int mapTimeToFrame(long time) {
        return ((VideoPlayer)player).mapTimeToFrame(time);
    }
    public int skip(int frames)
    throws MediaException {
        return ((VideoPlayer)player).skip(frames);
    }
    public int seek(int frame)
    throws MediaException {
        return ((VideoPlayer)player).seek(frame);
    }

    public void setRate(long rate)
    throws MediaException {
        player.setRate(rate);
    }

    public long getRate()
    throws MediaException {
        return player.getRate();
    }

    public void setVolume(long level)
    throws MediaException {
        player.setVolume(level);
    }

    public long getVolume()
    throws MediaException {
        return player.getVolume();
    }

    public boolean isMuted() throws MediaException {
        return player.isMuted();
    }

    public void setMuted(boolean mute)
    throws MediaException {
        player.setMuted(mute);
    }
    public boolean isStopped() {
        return player.isStopped();
    }
    public ImageProducer getImageProducer() {
        return ((VideoPlayer)player).getImageProducer();
    }

    public int getResourceWidth() {
        return ((VideoPlayer)player).getResourceWidth();
    }

    public int getResourceHeight() {
        return ((VideoPlayer)player).getResourceHeight();
    }

    public boolean isFullScreen() {
        return ((VideoPlayer)player).isFullScreen();
    }

    /**
     * Reports the locally stored flag, not anything queried from the player.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setFullScreen(boolean full) {
        ((VideoPlayer)player).setFullScreen(full);
    }

    public void setVisible(boolean visible) {
        this.visible =visible;
    }

    public void setWidth(int width) {
        ((VideoPlayer)player).setWidth(width);
    }

    public void setHeight(int height) {
        ((VideoPlayer)player).setHeight(height);
    }

    public void setXLocation(int x) {
        ((VideoPlayer)player).setXLocation(x);
    }

    public void setYLocation(int y) {
        ((VideoPlayer)player).setYLocation(y);
    }

    public Rectangle getMovieBounds() {
        return ((VideoPlayer)player).getMovieBounds();
    }

    public Rectangle getClippingArea() {
        return movieClippingArea;
    }
    public void setClippingArea(Rectangle r) {
        movieClippingArea = r;
    }
    public int getPlayerId() {
        return playerId;
    }
    public boolean isVideo() {
        return (player instanceof VideoPlayer);
    }
    /**
     * Two wrappers around different players compare equal when their ids match, for example both
     * created with id 3.
     */
    public boolean equals(Object o) {
        if ((o != null) && (o instanceof MediaPlayer)) {
            return (((MediaPlayer)o).playerId == this.playerId);
        }
        return false;
    }
    /**
     * Returning the id keeps hashing consistent with equals, which compares only ids.
     */
    public int hashCode() {
        return playerId;
    }

    /**
     * Unlike the other video calls, this one is guarded, so an audio-only player ignores the
     * screen instead of throwing.
     */
    public void setScreen(ScreenSpi screen) {
        if (player instanceof VideoPlayer) {
            ((VideoPlayer)player).setScreen(screen);
        }
    }

    /**
     * Returns the same wrapped instance, so calls made on it bypass this wrapper's visibility
     * bookkeeping.
     */
    public Player getPlayer() {
        return player;

    }
}
