/*
 * Lets the user take an avatar with the camera or pick one from the gallery, crops it, saves the
 * crop as a JPEG in the cache directory and uploads it. Results arrive in onActivityResult in
 * sequence: first the camera or gallery result, then the crop result under REQUEST_CROP, and
 * finally the asynchronous upload reply. mImageFileUri carries state between these calls; it is
 * set for a camera capture and null for a gallery pick. The caller's SelectPictureDialogCallBack
 * runs only after the server accepts the upload and receives the local file URI. On success,
 * dismissing the dialog is left to that callback.
 */
package com.zenmerex.home.module.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerex.af.common.util.StringUtils;
import com.zenmerex.home.R;
import com.zenmerex.home.api.domain.R_user_seticon;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.home.utils.ImageSelectUtils;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.libnews.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;

public class F_SelectPictureDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Request codes for the two sources; they must differ from each other and from
     * ImageSelectUtils.REQUEST_CROP for the switch below to tell results apart.
     */
    public static final int CAMERA_REQUEST_CODE = 10;
    public static final int GALLERY_REQUEST_CODE = 11;
    private TextView btn_camera;
    private TextView btn_picture;
    /**
     * File-system path of the captured or picked image, resolved by getPath and handed to
     * cropping.
     */
    private String mPicPath;
    /**
     * Holds a new MediaStore row when the camera is chosen and is reset to null for a gallery
     * pick; onActivityResult uses it to decide where to read the image from.
     */
    private Uri mImageFileUri;
    /**
     * Set only through newInstance and not written to the saved state, so a dialog the system
     * recreates has none. Upload success then calls nothing.
     */
    private SelectPictureDialogCallBack mSelectPictureDialogCallBack;

    static F_SelectPictureDialogFragment newInstance(SelectPictureDialogCallBack selectPictureDialogCallBack) {
        F_SelectPictureDialogFragment selectPictureDialogFragment = new F_SelectPictureDialogFragment();
        selectPictureDialogFragment.setSelectPictureDialogCallBack(selectPictureDialogCallBack);
        return selectPictureDialogFragment;
    }

    public void setSelectPictureDialogCallBack(SelectPictureDialogCallBack selectPictureDialogCallBack) {
        mSelectPictureDialogCallBack = selectPictureDialogCallBack;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the dialog to the full screen width and keeps its current height; this is done
        // in onStart, when the dialog window already exists.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels,
                getDialog().getWindow().getAttributes().height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which is why this
        // happens here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.f_selectpicturedialog, container, false);
        btn_camera = (TextView) v.findViewById(R.id.btn_camera);
        btn_picture = (TextView) v.findViewById(R.id.btn_picture);

        btn_camera.setOnClickListener(this);
        btn_picture.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_camera) {
            // Inserts an empty image row in external media and passes its URI as the capture
            // output, so the camera writes the photo into that row. A null URI means no capture is
            // started and a toast is shown.
            mImageFileUri = this.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (mImageFileUri != null) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);// action is
                // capture
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageFileUri);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } else {
                ToastUtils.showToast(getActivity(), R.string.no_add_pic);
            }
        } else if (viewId == R.id.btn_picture) {
            // Clearing the URI makes onActivityResult read the picked image from the returned
            // intent instead of a stale camera row.
            mImageFileUri = null;
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            /* 取得相片后返回本画面 */
            this.startActivityForResult(intent, GALLERY_REQUEST_CODE);
        }
    }

    /**
     * Sends the icon upload and handles the reply on the main thread. An error reply dismisses the
     * dialog and shows the server message. A success passes fn, the file URI string, to the
     * callback without dismissing. A transport error only dismisses. The try block covers building
     * the request; later failures arrive in onError.
     */
    private void upload(final String fn) {
        try {
            APIClientHome.getInstance().user_seticon(fn)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseServiceResponse<R_user_seticon>() {
                        @Override
                        public void onNext(R_user_seticon r_user_seticon) {
                            super.onNext(r_user_seticon);
                            if (r_user_seticon.isError()) {
                                dismiss();
                                ToastUtils.showToast(getContext(), r_user_seticon.getMsg());
                            } else {
                                if (mSelectPictureDialogCallBack != null) {
                                    mSelectPictureDialogCallBack.onSelectedPicture(F_SelectPictureDialogFragment.this, fn);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dismiss();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPath(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/external")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(getActivity(), uri, proj, null, null, null);
            Cursor cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Expects at least one row; on an empty cursor, getString throws, and onActivityResult
            // catches that and shows its toast.
            cursor.moveToFirst();
            path = cursor.getString(column_index);//图片在的路径
            cursor.close();
        }
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped with no message.
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    // 相机
                    case CAMERA_REQUEST_CODE:
                        // For a camera capture mImageFileUri is set, so the photo is read from the
                        // row created in onClick and the returned intent is not used.
                        if (mImageFileUri == null) {
                            mPicPath = getPath(data.getData());
                        } else {
                            mPicPath = getPath(mImageFileUri);
                        }
                        // An empty path ends here, with no crop and no message.
                        if (!StringUtils.isEmpty(mPicPath)) {
                            ImageSelectUtils.getInstance().cropPicture(this,Uri.fromFile(new File(mPicPath)));
                        }
                        break;

                    // 相册
                    case GALLERY_REQUEST_CODE:
                        // 相册选择好照片以后，先裁剪，然后再上传
                        if (mImageFileUri == null) {
                            // onClick cleared mImageFileUri for a gallery pick, so this branch
                            // runs and the image comes from the intent's data URI.
                            mPicPath = getPath(data.getData());
                        } else {
                            mPicPath = getPath(mImageFileUri);
                        }
                        if (!StringUtils.isEmpty(mPicPath)) {
                            ImageSelectUtils.getInstance().cropPicture(this,
                                    Uri.fromFile(new File(mPicPath)));
                        }
                        break;

                    // 裁剪结果
                    case ImageSelectUtils.REQUEST_CROP:
                        // The crop result, with the cropped bitmap in the "data" extra.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        //创建文件
                        File temp = getActivity().getCacheDir();
                        // The cache directory is created if missing before the file is written
                        // into it.
                        if (!temp.exists()) {
                            temp.mkdir();
                        }
                        // Names the file after the current time in milliseconds, e.g. 123.jpg in
                        // the cache directory, so each crop gets a new file and earlier ones stay.
                        File tempFile = new File(temp.getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                        FileOutputStream foutput = null;
                        try {
                            foutput = new FileOutputStream(tempFile);
                            // Quality 100 keeps the most detail. The upload starts only if
                            // compression reports success, and it is given the file URI string.
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput)) {
                                upload(Uri.fromFile(tempFile).toString());
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (foutput != null) {
                                // close can throw IOException, and the outer catch turns that into
                                // the album toast.
                                foutput.close();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Any failure above, such as a missing crop bitmap, a null intent or a failed path
                // lookup, ends in this toast.
                Toast.makeText(this.getActivity(),
                        R.string.select_from_album,
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Implemented by the screen that opens the dialog. It is called on the main thread after a
     * successful upload and receives the dialog so that it can dismiss it.
     */
    public interface SelectPictureDialogCallBack {
        void onSelectedPicture(DialogFragment dialogFragment, String uriImg);
    }

    /**
     * Builds the dialog with its callback and shows it under a fixed tag.
     */
    public static void showDialog(FragmentManager fm, SelectPictureDialogCallBack selectPictureDialogCallBack) {
        DialogFragment newFragment = F_SelectPictureDialogFragment.newInstance(selectPictureDialogCallBack);
        newFragment.show(fm, "F_SelectPictureDialogFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
