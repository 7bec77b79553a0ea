// Stand-in for PictureSelector 1.x's PictureConfig (not served): picks the newest pictures, with no gallery screen.
package com.luck.picture.lib.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * openPhoto takes the newest image files, up to maxSelectNum, from the public Pictures folder.
 * The camera is a device, so startOpenCamera writes one plain grey picture as its photo. A cut is
 * the centred square; a compressed copy is a JPEG whose quality falls with grade. Both are new
 * files in the app's cache folder. Nothing found means no result, as when the gallery is closed.
 */
public class PictureConfig {
    private static PictureConfig instance;
    public FunctionOptions options;

    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> resultList);

        void onSelectSuccess(LocalMedia media);
    }

    public static PictureConfig getInstance() {
        if (instance == null) {
            instance = new PictureConfig();
        }
        return instance;
    }

    public void init(FunctionOptions options) {
        this.options = options;
    }

    public void openPhoto(Activity activity, OnSelectResultCallback callback) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<LocalMedia> result = new ArrayList<>();
        for (File f : files.subList(0, Math.min(options.maxSelectNum, files.size()))) {
            result.add(process(activity, f.getAbsolutePath()));
        }
        if (!result.isEmpty()) {
            callback.onSelectSuccess(result);
        }
    }

    public void startOpenCamera(Activity activity, OnSelectResultCallback callback) {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        photo.eraseColor(Color.LTGRAY);
        String path = write(activity, "camera", photo, Bitmap.CompressFormat.JPEG, 90);
        List<LocalMedia> result = new ArrayList<>();
        result.add(process(activity, path));
        callback.onSelectSuccess(result);
    }

    private void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, out);
            } else if (name.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                out.add(f);
            }
        }
    }

    private LocalMedia process(Activity activity, String path) {
        LocalMedia media = new LocalMedia(path);
        String source = path;
        if (options.enableCrop) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            int side = Math.min(bmp.getWidth(), bmp.getHeight());
            Bitmap cut = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
            source = write(activity, "cut", cut, Bitmap.CompressFormat.PNG, 100);
            media.setCutPath(source);
        }
        if (options.compress) {
            int quality = Math.max(10, 100 - 15 * options.grade);
            media.setCompressPath(write(activity, "compress", BitmapFactory.decodeFile(source), Bitmap.CompressFormat.JPEG, quality));
        }
        return media;
    }

    private String write(Activity activity, String prefix, Bitmap bmp, Bitmap.CompressFormat format, int quality) {
        File file = new File(activity.getCacheDir(), prefix + "_" + System.nanoTime()
                + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(format, quality, out);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file.getAbsolutePath();
    }
}
