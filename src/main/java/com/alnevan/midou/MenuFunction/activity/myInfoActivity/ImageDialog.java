package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alnevan.midou.untils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照(5001)、从相册选择(5002)、裁剪(5003)。结果都写到 getCurrentUri() 指向的文件
 */
public class ImageDialog {
    public static final int TAKE_PHOTO = 5001;
    public static final int PICK_PHOTO = 5002;
    public static final int CROP_PHOTO = 5003;

    private static Uri currentUri;

    /**
     * 弹出拍照/相册的选择框
     */
    public static void showImagePickDialog(final Activity activity) {
        String[] items = {"拍照", "从相册选择"};
        new AlertDialog.Builder(activity).setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            currentUri = Uri.fromFile(newFile(activity, "photo"));
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
                            activity.startActivityForResult(intent, TAKE_PHOTO);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, PICK_PHOTO);
                        }
                    }
                }).show();
    }

    /**
     * 裁剪图片，裁剪后的图片写到新的 currentUri
     */
    public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY) {
        currentUri = Uri.fromFile(newFile(activity, "crop"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * 把相册里的图片复制到自己的文件，currentUri 指向这个文件
     */
    public static void copyImageUri(Activity activity, Uri uri) {
        File file = newFile(activity, "pick");
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            LogUtil.d(activity, "复制图片失败：" + e);
        }
        currentUri = Uri.fromFile(file);
    }

    public static Uri getCurrentUri() {
        return currentUri;
    }

    private static File newFile(Activity activity, String name) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return new File(dir, name + System.currentTimeMillis() + ".jpg");
    }
}
