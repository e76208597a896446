/*
 * Host screen for a two-button question, chosen by the int extra "type"; any other type closes at
 * once. The answer is written to the "mobile_play" preference, and a yes posts EvsIsPlayCourse on
 * Evs for its listeners. The static statusDownload flag is read and set from outside and cleared
 * whenever an instance is destroyed.
 */
package com.learn.sxzjpx.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.SharedPreUtil;
import com.learn.sxzjpx.view.CustomDialog;

/**
 * Asks a question over other screens. Type 502: whether to go on playing over mobile data.
 */
public class DialogActivity extends Activity {
    private static boolean statusDownload;

    public static boolean getStatusDownload() {
        return statusDownload;
    }

    public static void setStatusDownload(boolean status) {
        statusDownload = status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which also closes the screen.
        if (getIntent().getIntExtra("type", 0) != 502) {
            finish();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前为移动网络，是否继续播放？");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(dialog, true);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(dialog, false);
            }
        });
        CustomDialog dialog = builder.create();
        // Not cancelable, so only the two buttons can end the question.
        dialog.setCancelable(false);
        dialog.show();
    }

    void answer(DialogInterface dialog, boolean play) {
        // The choice is stored even on refusal; only a yes is broadcast.
        SharedPreUtil.i().put("mobile_play", play);
        if (play) Evs.a.post(new IEventBus.EvsIsPlayCourse());
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        statusDownload = false;
        super.onDestroy();
    }
}
