/*
 * Builds the shared tracker's target set: loadTargets turns each name from SPUtils into
 * "<name>.jpeg", and loadFromImage decodes that file and registers it under the name.
 */
package cn.ar365.mmlighthour.arengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.ar365.mmlighthour.utils.SPUtils;

import arstub.ImageTracker;

/**
 * Keeps the AR targets: each target image <name>.jpeg in the app's data folder is loaded into the
 * tracker under <name>, the name that SPUtils also keeps its video URL under.
 */
public class HelloAR {
    public static ImageTracker tracker = new ImageTracker();

    //加载应用目录下的识别图，文件不存在时跳过
    public static void loadFromImage(ImageTracker tracker, String fileName) {
        Bitmap image = BitmapFactory.decodeFile("/data/user/0/cn.ar365.mmlighthour/" + fileName);
        if (image != null) {
            // For example, "poster.jpeg" is registered as "poster"; a name with no dot would make
            // substring throw, but loadTargets always adds one.
            tracker.loadTarget(fileName.substring(0, fileName.lastIndexOf(".")), image);
        }
    }

    //加载SP中记录的全部识别图
    public static void loadTargets() {
        for (String name : SPUtils.getTargetNameList()) {
            loadFromImage(tracker, name + ".jpeg");
        }
    }
}
