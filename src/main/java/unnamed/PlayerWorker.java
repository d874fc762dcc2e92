package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The camera work of PlayerCanvas, off its polling thread. Job 0 starts the camera on the canvas:
 * state 12 once it shows, 13 when there is no camera and 24 when it does not start. Job 1 takes
 * the photo, hands it to the browser and sets state 23, which returns to the browser; 13 when the
 * photo fails.
 */
final class PlayerWorker extends Thread {
    private final int job;

    private final PlayerCanvas canvas;

    PlayerWorker(int job, PlayerCanvas canvas) {
        this.job = job;
        this.canvas = canvas;
    }

    public void run() {
        if (this.job == 0) {
            startCamera();
        } else {
            takePhoto();
        }
    }

    private void startCamera() {
        Player player;
        VideoControl video;
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            video = (VideoControl) player.getControl("VideoControl");
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.canvas);
        } catch (Throwable e) {
            // Any failure up to here, a missing control included, leaves the canvas's player and
            // control unset.
            this.canvas.state = 13;
            return;
        }
        // Both are stored before start, so the canvas holds them even when start fails and the
        // state is 24.
        this.canvas.player = player;
        this.canvas.videoControl = video;
        try {
            player.start();
            video.setVisible(true);
            this.canvas.state = 12;
        } catch (Throwable e) {
            this.canvas.state = 24;
        }
    }

    private void takePhoto() {
        try {
            // The PNG snapshot is the size of the canvas.
            byte[] photo = this.canvas.videoControl.getSnapshot("encoding=png&width=" + this.canvas.getWidth() + "&height=" + this.canvas.getHeight());
            WebClient.session.photoTaken(photo);
            // 23 is set only after the photo has been handed to the session. If that call throws,
            // the state is 13.
            this.canvas.state = 23;
        } catch (Throwable e) {
            this.canvas.state = 13;
        }
    }
}
