/*
 * Adapts ZXing's IntentIntegrator so that every scan it launches goes through
 * activity.startActivityForResult. A fragment must already be attached when passed in, because its
 * getActivity() result is cast to AppCompatActivity.
 */
package Utils;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * The fragment constructor starts the scan from the fragment's activity, which gets the result.
 */
public class FragmentIntentIntegrator extends IntentIntegrator {
    private AppCompatActivity activity;

    public FragmentIntentIntegrator(Fragment fr) {
        super(fr.getActivity());
        this.activity = (AppCompatActivity) fr.getActivity();
    }

    public FragmentIntentIntegrator(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void startActivityForResult(Intent intent, int code) {
        activity.startActivityForResult(intent, code);
    }
}
