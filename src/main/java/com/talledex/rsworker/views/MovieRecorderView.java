/*
 * Shows a camera preview and records video with audio to a temporary MP4. The surface callbacks
 * own the camera: it opens when the surface appears, the preview restarts on each size change, and
 * everything stops and is released when the surface goes away. record needs the surface and camera
 * already up; it starts the recorder and a one-second timer, and when the count reaches the limit
 * the timer thread calls stop and then the listener. stop is synchronized because both the UI
 * thread and the timer thread call it.
 */
package com.talledex.rsworker.views;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录像控件：相机预览，按下开始录制到临时文件并按秒计时，到最长时间自动停止
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "MovieRecorderView";
    // 最长录制时间（秒）
    private static final int RECORD_MAX_TIME = 10;

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private Timer mTimer;
    private File mRecordFile;
    // 已录制的秒数
    private volatile int mTimeCount;
    private OnRecordFinishListener mOnRecordFinishListener;

    /**
     * 录制到最长时间时回调（在计时线程中）
     */
    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the first back-facing camera; this throws if another app holds the camera.
        mCamera = Camera.open();
        // Turns the preview for portrait display; the recorded file gets its rotation from
        // setOrientationHint instead.
        mCamera.setDisplayOrientation(90);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // The preview must be stopped before it is attached again to the changed surface.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording stops first because the recorder holds the camera unlocked and draws on this
        // surface.
        stop();
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * 开始录制
     */
    public void record(final OnRecordFinishListener onRecordFinishListener) {
        mOnRecordFinishListener = onRecordFinishListener;
        try {
            // Each recording makes a new uniquely named file in the app's movies folder; earlier
            // files are left in place.
            mRecordFile = File.createTempFile("recording", ".mp4",
                    getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES));
            initRecorder();
        } catch (IOException e) {
            Log.e(TAG, "record failed", e);
            // Undoes a half-finished setup and locks the camera again, so a later record can start
            // over.
            releaseRecorder();
            return;
        }
        // The count restarts at zero and the first tick comes after one second, so mTimeCount
        // holds whole seconds and reaches 10 after about ten seconds.
        mTimeCount = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCount++;
                // Checked with == once per tick; stop cancels the timer, so no further ticks
                // follow.
                if (mTimeCount == RECORD_MAX_TIME) {
                    stop();
                    if (mOnRecordFinishListener != null) {
                        // Runs on the timer thread, so the listener must post any UI work to the
                        // main thread.
                        mOnRecordFinishListener.onRecordFinish();
                    }
                }
            }
        }, 1000, 1000);
    }

    private void initRecorder() throws IOException {
        mMediaRecorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder can take it; releaseRecorder locks it
        // again.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
        // MediaRecorder needs this order: sources, then output format, then size, bit rate and
        // encoders, then output file, then prepare and start; changing the order throws
        // IllegalStateException.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoSize(640, 480);
        // 1024 * 1024 = 1,048,576 bits per second, about 1 Mbps.
        mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    /**
     * 停止录制（未在录制时不做任何事）
     */
    public synchronized void stop() {
        // The timer is cancelled first so no further tick runs while the recorder is being torn
        // down.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 刚开始就停止时没有有效数据，stop 会抛出
                Log.e(TAG, "stop failed", e);
            }
            // Released even after a failed stop, so the camera is always locked again.
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Gives the camera back to this process so the preview and a later record can use it.
            mCamera.lock();
        }
    }

    public int getTimeCount() {
        // The field is volatile, so a UI thread reading progress sees the timer thread's latest
        // count.
        return mTimeCount;
    }

    public File getRecordFile() {
        return mRecordFile;
    }
}
