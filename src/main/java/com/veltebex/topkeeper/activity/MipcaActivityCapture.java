/*
 * Shows a camera preview, hands it to a CaptureHandler for decoding, and returns the decoded text
 * under the "result" extra. The camera opens in initCamera only once a surface exists: onResume
 * opens it at once when hasSurface is set, and otherwise waits for surfaceCreated. onPause stops
 * the handler and closes the driver, so each resume builds them again. handleDecode beeps and
 * vibrates, sets RESULT_OK or RESULT_CANCELED and finishes. The beep player is prepared in
 * onResume and released in onDestroy.
 */
package com.veltebex.topkeeper.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.camera.CameraManager;
import com.veltebex.topkeeper.decoding.CaptureHandler;
import com.veltebex.topkeeper.decoding.InactivityTimer;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * Scans a code with the camera and returns its contents as the activity result.
 */
public class MipcaActivityCapture extends BaseActivity implements
    SurfaceHolder.Callback {
  
  /**
   * Null while paused or when the camera failed to open; getHandler returns it as it stands.
   */
  private CaptureHandler cameraHandler;
  private ViewfinderView viewfinder;
  /**
   * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the camera
   * at once or registers for the callback.
   */
  private boolean hasSurface;
  /**
   * onResume resets this and characterSet to null, so each new CaptureHandler receives null for
   * both.
   */
  private Vector<BarcodeFormat> decodeFormats;
  private String characterSet;
  private InactivityTimer inactivityTimer;
  private MediaPlayer mediaPlayer;
  /**
   * Set to false in onResume when the ringer is not in normal mode.
   */
  private boolean playBeep;
  private boolean vibrate;
  
  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video);
    // CameraManager.get() is used in onPause and initCamera, so init runs first, here.
    CameraManager.init(getApplication());
    LogUtil.verbose("coming mipcaactivitycapture");
    viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
    
    findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // The back button finishes with result code 7 and no result intent.
        MipcaActivityCapture.this.setResult(7);
        MipcaActivityCapture.this.finish();
      }
    });
    
    hasSurface = false;
    inactivityTimer = new InactivityTimer(this);
  }
  
  @Override
  protected void onDestroy() {
    inactivityTimer.shutdown();
    if(mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    if(cameraHandler != null) {
      // The handler is stopped and nulled before the driver closes, so the next initCamera builds
      // a fresh one.
      cameraHandler.quitSynchronously();
      cameraHandler = null;
    }
    CameraManager.get().closeDriver();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    // A surface that survived the pause is reused right away; otherwise this activity waits for
    // surfaceCreated to open the camera.
    if(hasSurface) {
      initCamera(surfaceHolder);
    } else {
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    decodeFormats = null;
    characterSet = null;
    
    playBeep = true;
    AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
    // Silent or vibrate mode turns off the beep; vibration is switched on again on every resume.
    if(audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
      playBeep = false;
    }
    initBeepSound();
    vibrate = true;
  }
  
  /**
   * If openDriver throws IOException or RuntimeException, this returns without creating a handler,
   * and getHandler then returns null.
   */
  private void initCamera(SurfaceHolder surfaceHolder) {
    try {
      LogUtil.verbose("initcamera");
      CameraManager.get().openDriver(surfaceHolder);
    } catch(IOException ioe) {
      return;
    } catch(RuntimeException e) {
      return;
    }
    if(cameraHandler == null) {
      cameraHandler = new CaptureHandler(this, decodeFormats, characterSet);
    }
  }
  
  @Override
  public void surfaceChanged(SurfaceHolder holder,
      int format,
      int width,
      int height) {}
  
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The guard keeps a repeated surfaceCreated from opening the camera twice.
    if(!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }
  
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }
  
  public ViewfinderView getViewfinder() {
    return viewfinder;
  }
  
  public Handler getHandler() {
    return cameraHandler;
  }
  
  public void drawViewfinder() {
    viewfinder.drawViewfinder();
    
  }
  
  /**
   * Returns the decoded text as the activity result and closes the screen.
   *
   * @param result
   *          The decoded result.
   * @param barcode
   *          The decoded bitmap (not used here).
   */
  public void handleDecode(Result result, Bitmap barcode) {
    inactivityTimer.onActivity();
    playBeepAndVibrate();
    
    String resultString = result.getText();
    Intent resultIntent = new Intent();
    Bundle bundle = new Bundle();
    
    // Empty decoded text gives RESULT_CANCELED with an empty "result" extra; any other text gives
    // RESULT_OK with that text.
    if(resultString.equals("")) {
      bundle.putString("result", "");
      resultIntent.putExtras(bundle);
      this.setResult(RESULT_CANCELED, resultIntent);
    } else {
      bundle.putString("result", resultString);
      resultIntent.putExtras(bundle);
      LogUtil.verbose("devSN:" + resultString);
      this.setResult(RESULT_OK, resultIntent);
    }
    MipcaActivityCapture.this.finish();
  }
  
  private void initBeepSound() {
    // The player is built only once while the beep is on. On IOException it is set back to null,
    // and playBeepAndVibrate then skips the beep.
    if(playBeep && mediaPlayer == null) {
      
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnCompletionListener(beepListener);
      
      AssetFileDescriptor file = getResources().openRawResourceFd(
          R.raw.beep);
      try {
        mediaPlayer.setDataSource(file.getFileDescriptor(),
            file.getStartOffset(),
            file.getLength());
        file.close();
        mediaPlayer.setVolume(0.10f, 0.10f);
        mediaPlayer.prepare();
      } catch(IOException e) {
        mediaPlayer = null;
      }
    }
  }
  
  /**
   * Vibration length in milliseconds.
   */
  private static final long VIBRATE_DURATION = 200L;
  
  private void playBeepAndVibrate() {
    if(playBeep && mediaPlayer != null) {
      mediaPlayer.start();
    }
    if(vibrate) {
      Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      vibrator.vibrate(VIBRATE_DURATION);
    }
  }
  
  /**
   * When the beep has finished playing, rewind to queue up another one.
   */
  private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
    
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
      // Rewinds to the start so the next start() plays the whole beep again.
      mediaPlayer.seekTo(0);
    }
  };
  
}
