// Stand-in for the SAlbum video taker's recorder screen (the library is not served by any registry).
package com.sharry.lib.album;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Records a video through the device's back camera into the file of extra EXTRA_PATH. A tap on
 * the record button starts, a second tap stops; at the maximum length it stops by itself. A video
 * shorter than the minimum is thrown away and may be recorded again. The video is handed to the
 * callback that aj.take left in pendingCallback; cancel, back or a failure tells it onTakeFailed.
 */
public class TakerActivity extends Activity implements SurfaceHolder.Callback {
    /** Absolute path of the video file to record. */
    public static final String EXTRA_PATH = "path";
    private static final int REQUEST_PERMISSIONS = 0x5a;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    static ai pendingConfig;
    static ag pendingCallback;

    private ai config;
    private ag callback;
    private File videoFile;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceView preview;
    private TextView timeLabel;
    private TextView recordButton;
    private boolean surfaceReady;
    private Camera camera;
    private MediaRecorder recorder;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTime(SystemClock.elapsedRealtime() - startTime);
            handler.postDelayed(this, 500);
        }
    };

    private final Runnable maxReached = new Runnable() {
        @Override
        public void run() {
            finishRecording();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = pendingConfig;
        callback = pendingCallback;
        pendingConfig = null;
        pendingCallback = null;
        videoFile = new File(getIntent().getStringExtra(EXTRA_PATH));
        if (config.fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        timeLabel = label("");
        timeLabel.setId(android.R.id.text1);
        root.addView(timeLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        showTime(0);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int padding = dp(16);
        bar.setPadding(padding, padding, padding, padding);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        TextView cancelButton = label("取消");
        cancelButton.setId(android.R.id.button2);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        bar.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        recordButton = label("录制");
        recordButton.setId(android.R.id.button1);
        recordButton.setBackgroundColor(0xffe53935);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    finishRecording();
                }
            }
        });
        bar.addView(recordButton, new LinearLayout.LayoutParams(dp(72), dp(72)));
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        setContentView(root);

        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (hasPermissions()) {
            openCamera();
        } else {
            Toast.makeText(this, "你拒绝了相机或录音权限，无法录像", Toast.LENGTH_SHORT).show();
            fail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermissions()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends a recording unfinished: the part is thrown away.
        if (recorder != null) {
            stopRecorder();
            videoFile.delete();
            recordButton.setText("录制");
            showTime(0);
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A new surface size: the preview starts again on it (not while recording into it).
        if (camera != null && recorder == null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            fail();
            return;
        }
        camera.setDisplayOrientation(90);
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            fail();
        }
    }

    private void startRecording() {
        if (camera == null) {
            // Still waiting for the permissions.
            return;
        }
        videoFile.getParentFile().mkdirs();
        // Frame size from the pixel count and the aspect: 1920 * 1080 at 16:9 gives 1920x1080.
        double ratio = config.previewAspect == ai.ASPECT_16_9 ? 16.0 / 9.0 : 4.0 / 3.0;
        int height = (int) Math.round(Math.sqrt(config.recordResolution / ratio));
        int width = config.recordResolution / height;
        camera.unlock();
        recorder = new MediaRecorder();
        try {
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(width, height);
            recorder.setVideoEncodingBitRate(width * height * 4);
            recorder.setOrientationHint(90);
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            camera.lock();
            Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
            fail();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText("停止");
        handler.post(tick);
        handler.postDelayed(maxReached, config.maxRecordDuration);
    }

    /**
     * Stops the recording and hands the video on, unless it is shorter than the minimum.
     */
    private void finishRecording() {
        long length = SystemClock.elapsedRealtime() - startTime;
        boolean recorded = stopRecorder();
        recordButton.setText("录制");
        if (!recorded) {
            videoFile.delete();
            showTime(0);
            Toast.makeText(this, "录像失败，请重新录制", Toast.LENGTH_SHORT).show();
            return;
        }
        if (length < config.minRecordDuration) {
            videoFile.delete();
            showTime(0);
            Toast.makeText(this, "录制时间太短，请重新录制", Toast.LENGTH_SHORT).show();
            return;
        }
        ag done = callback;
        callback = null;
        done.onCameraTakeComplete(new t(videoFile.getAbsolutePath(),
                FileProvider.getUriForFile(this, config.authority, videoFile)));
        finish();
    }

    /**
     * Returns false when the recorder had recorded nothing (stop throws then).
     */
    private boolean stopRecorder() {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(maxReached);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        recorder.release();
        recorder = null;
        camera.lock();
        return recorded;
    }

    private void cancel() {
        if (recorder != null) {
            stopRecorder();
            videoFile.delete();
        }
        fail();
    }

    private void fail() {
        if (callback != null) {
            ag failed = callback;
            callback = null;
            failed.onTakeFailed();
        }
        finish();
    }

    private void showTime(long millis) {
        timeLabel.setText(String.format(Locale.US, "%02d:%02d / %02d:%02d",
                millis / 60000, millis / 1000 % 60,
                config.maxRecordDuration / 60000, config.maxRecordDuration / 1000 % 60));
    }

    private TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        return view;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
