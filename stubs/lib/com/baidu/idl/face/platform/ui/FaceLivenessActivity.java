// Stand-in for the face-liveness SDK's camera screen. There is no camera: "开始检测" takes the
// picture from the JPEG file <files>/face.jpg (getFilesDir(), put there by a user or a test) and
// hands it, base64, under "bestImage0" to onLivenessCompletion; with no file the status is
// Error_Timeout and the message "未找到人脸图片".
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class FaceLivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File file = new File(getFilesDir(), "face.jpg");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText("请完成动作：" + FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList()
                + "\n图片取自：" + file);
        layout.addView(tv);
        Button button = new Button(this);
        button.setText("开始检测");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detect(file);
            }
        });
        layout.addView(button);
        setContentView(layout);
    }

    void detect(File file) {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        } catch (Exception e) {
            onLivenessCompletion(FaceStatusEnum.Error_Timeout, "未找到人脸图片", null);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("bestImage0", Base64.encodeToString(data, Base64.NO_WRAP));
        onLivenessCompletion(FaceStatusEnum.OK, "", map);
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }
}
