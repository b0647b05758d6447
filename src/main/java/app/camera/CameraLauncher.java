package app.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Takes the ID-card photo with the phone's camera app (MediaStore.ACTION_IMAGE_CAPTURE). The type
 * (1 front, 2 back) is also the request code; a photo comes back with result code RESULT_CODE and
 * its file path, read with getResultPath.
 */
public class CameraLauncher {

    public static final int RESULT_CODE = 17;
    static final String EXTRA_TYPE = "type";
    static final String EXTRA_IMAGE_PATH = "imagePath";

    private final Fragment fragment;

    private CameraLauncher(Fragment fragment) {
        this.fragment = fragment;
    }

    public static CameraLauncher from(Fragment fragment) {
        return new CameraLauncher(fragment);
    }

    public void start(int type) {
        Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        fragment.startActivityForResult(intent, type);
    }

    public static String getResultPath(Intent data) {
        return data.getStringExtra(EXTRA_IMAGE_PATH);
    }

    /**
     * Hands the capture to the camera app with a file of its own to write the full-size JPEG into,
     * and answers with that file's path once the camera returns a picture.
     */
    public static class CaptureActivity extends Activity {

        private static final int REQUEST_CAPTURE = 1;

        private File photoFile() {
            File dir = new File(getCacheDir(), "camera");
            dir.mkdirs();
            return new File(dir, "idcard_" + getIntent().getIntExtra(EXTRA_TYPE, 1) + ".jpg");
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                return;
            }
            File file = photoFile();
            file.delete();
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".camera.fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivityForResult(intent, REQUEST_CAPTURE);
            } catch (ActivityNotFoundException | SecurityException e) {
                // No camera app, or the CAMERA permission was refused.
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            File file = photoFile();
            if (resultCode == RESULT_OK && file.length() > 0) {
                Intent result = new Intent();
                result.putExtra(EXTRA_IMAGE_PATH, file.getAbsolutePath());
                setResult(RESULT_CODE, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
