/*
 * Records a video while the shoot button is held and returns the file path to the caller. Pressing
 * the button starts MovieRecorderView. A release with a time count above 3, or the recorder's own
 * finish callback, sets recordFinished and posts a message, and the handler then calls
 * returnRecordedVideo. A release at a count of 3 or less deletes the file and stops recording.
 * onSaveInstanceState clears isResumed and stops recording; onResume sets isResumed again and
 * deletes any recorded file.
 */
package com.talledex.rsworker.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.BaseRecordActivity;
import com.talledex.rsworker.views.MovieRecorderView;

public class PickRecoderActivity extends BaseRecordActivity {
    private MovieRecorderView recorderView;
    private Button shootButton;
    /**
     * False from onSaveInstanceState until the next onResume. While it is false, a finished
     * recording is dropped instead of returned.
     */
    private boolean isResumed = true;
    /**
     * Guards against returning the result twice, since both the finish callback and the button
     * release can report the end of a recording.
     */
    private boolean recordFinished = false;
    /**
     * Created with the activity, so returnRecordedVideo runs on that thread rather than inside the
     * recorder callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(recordFinished)
                returnRecordedVideo();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoder_layout);

        recorderView = (MovieRecorderView) this.findViewById(R.id.movieRecorderView);
        shootButton = (Button) this.findViewById(R.id.shoot_button);

        shootButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    shootButton.setBackgroundResource(R.drawable.btn_confirm_selector);
                    //开始录制
                    recorderView.record(new MovieRecorderView.OnRecordFinishListener() {
                        //录制完成
                        @Override
                        public void onRecordFinish() {
                            // The callback acts only when the count is below 3; longer recordings
                            // are returned from the release branch instead.
                            if (!recordFinished && recorderView.getTimeCount()<3) {
                                recordFinished = true;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    shootButton.setBackgroundResource(R.drawable.btn_confirm_selector);
                    // Example: a count of 4 is returned, while a count of 3 falls into the else
                    // branch and is deleted as too short.
                    if (recorderView.getTimeCount() > 3){
                        if (!recordFinished) {
                            recordFinished = true;
                            handler.sendEmptyMessage(1);
                        }
                    }
                    else{
                        recordFinished = false;
                        //delete temp video
                        if(recorderView.getRecordFile() != null) {
                            recorderView.getRecordFile().delete();
                        }
                        recorderView.stop();
                        Toast.makeText(PickRecoderActivity.this,"视频录制时间太短",Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
    }


    // 录制完成，返回视频路径
    private void returnRecordedVideo(){
        if (isResumed) {
            if(recorderView != null)
            {
                recorderView.stop();
            }

            Intent intent = new Intent(PickRecoderActivity.this,PickUpActivity.class);
            Bundle bundle = new Bundle();
            // The file path is put under the key "text". setResult delivers this intent to
            // whichever activity started this one.
            bundle.putString("text",recorderView.getRecordFile().toString());
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);

            finish();
        }
        // Reset even when the activity is not resumed, so a later recording can still be returned.
        recordFinished = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        //恢复时删除已录制的文件
        if(recorderView.getRecordFile() != null){
            recorderView.getRecordFile().delete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isResumed = false;
        recordFinished = false;
        // 最小化时停止录像
        recorderView.stop();
    }
}
