/*
 * Lets the user change the avatar and nickname. onCreate fills the form from UserInfo, tapping the
 * avatar opens the image picker, and onActivityResult previews the pick and resolves it to a file
 * kept in photo. The save button then uploads the typed name and that file with the stored token.
 * Only a parsed success reply changes UserInfo and SP.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.entities.UserInfoEntity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.utils.SPUtils;
import cn.ar365.mmlighthour.utils.Toast;
import cn.ar365.mmlighthour.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

/**
 * Avatar and name editor: the avatar is picked from the album, the name typed in; saving sends both
 * to the server, which the login reads them from, then keeps them in UserInfo and SP as the login
 * does and closes the screen. A failed save shows a toast and stays.
 */
public class PortraitAndUsernameSetActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that ties the picker's result back to this screen in onActivityResult.
     */
    private static final int PICK_IMAGE = 67;
    private TextView portrait_back;//返回按钮
    private TextView portrait_save;//保存按钮
    private RoundImageView portrait_img;//头像
    private EditText username_edit;//用户名
    private String headUrl;//头像地址
    private File photo;//选中的头像文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait_and_username_set);
        portrait_back = (TextView) findViewById(R.id.portrait_back);
        portrait_back.setOnClickListener(this);
        portrait_save = (TextView) findViewById(R.id.portrait_save);
        portrait_save.setOnClickListener(this);
        portrait_img = (RoundImageView) findViewById(R.id.portrait_img);
        portrait_img.setOnClickListener(this);
        username_edit = (EditText) findViewById(R.id.username_edit);
        username_edit.setText(UserInfo.getIns().getUserName());
        headUrl = UserInfo.getIns().getHeadUrl();
        // "no_image" marks a user without an avatar; the save handler writes the same marker when
        // the server returns an empty photo path.
        if (headUrl.equals("no_image")) {
            portrait_img.setImageResource(R.mipmap.img_head_default);
        } else {
            Glide.with(this).load(headUrl).into(portrait_img);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.portrait_back:
                finish();
                break;
            case R.id.portrait_img:
                //从相册选择头像
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.portrait_save:
                final String name = username_edit.getEditableText().toString();
                // An empty name stops the save before any request is made; a name of only spaces
                // still passes.
                if (TextUtils.isEmpty(name)) {
                    Toast.show(this, "请输入昵称");
                    break;
                }
                // photo is null unless an image was picked on this screen, and that null is passed
                // on as it is.
                NetTool.getIns().requestSetUserInfo(this, UserInfo.getIns().getTOKEN(), name, photo, new HttpListener() {
                    @Override
                    public void onSucceed(int what, Response response) {
                        try {
                            // A reply that isn't valid JSON for UserInfoEntity lands in the catch
                            // below before any setter runs, so UserInfo and SP stay unchanged.
                            UserInfoEntity entity = new Gson().fromJson(response.get().toString(), UserInfoEntity.class);
                            String path = entity.getResult().getUserInfo().getPhoto();
                            // Example: a returned path "/head/1.jpg" becomes server_url followed
                            // by "/head/1.jpg"; an empty path becomes the no_image marker.
                            String head = path.equals("") ? "no_image" : getString(R.string.server_url) + path;
                            UserInfo.getIns().setHeadUrl(head);
                            SPUtils.put("USER_HEAD_URL", head);
                            // The name stored is the one read when save was tapped, not any later
                            // edit of the field.
                            UserInfo.getIns().setUserName(name);
                            SPUtils.put("USER_NAME", name);
                            finish();
                        } catch (JsonSyntaxException e) {
                            Toast.show(PortraitAndUsernameSetActivity.this, "保存失败");
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        Toast.show(PortraitAndUsernameSetActivity.this, "保存失败");
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for this screen's request, with a URI, is handled; a cancelled
        // pick keeps the previous preview and photo.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // headUrl now holds the content URI text; only the preview uses it, while the upload
            // uses photo.
            headUrl = data.getData().toString();
            Glide.with(this).load(headUrl).into(portrait_img);
            // The media store's DATA column gives the file path behind the picked URI, and that
            // path becomes photo.
            Cursor c = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            c.moveToFirst();
            photo = new File(c.getString(0));
            c.close();
        }
    }
}
