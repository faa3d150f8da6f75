/*
 * Lets the user change their profile picture, nickname and phone number. The view is filled from
 * mApp.myProfile and the stored profile image. Tapping the image starts a picker, and
 * onActivityResult turns its result into the bitmap held in bmap. The update button shows a
 * loading dialog and posts the fields, plus the picture as Base64 JPEG when one was picked;
 * responseHandler closes that dialog on every outcome. On success the local profile copy is
 * updated from the text fields, the cached profile image is evicted and the screen is left.
 */
package com.alvitra.alvitra.mypage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alvitra.alvitra.Alvitra;
import com.alvitra.alvitra.R;
import com.alvitra.alvitra.util.HttpRequestHelper;
import com.alvitra.alvitra.util.ImagePicker;
import com.alvitra.alvitra.util.WaitingDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class EditProfileFragment extends Fragment {

    ImageView mProfileView;
    Alvitra mApp;

    EditText mNickNameText;
    EditText mNameText;
    EditText mEmailText;
    EditText mPhoneNumberText;
    EditText mShippingAddrText;

    Button updateButton;

    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static int PICK_IMAGE_ID = 39991;

    /**
     * Owned by this fragment: recycled when replaced by another pick and in onDestroyView.
     */
    private Bitmap bmap = null;

    JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            WaitingDialog.dismissLoadingDialog();

            Toast.makeText(getActivity(), "Updated!", Toast.LENGTH_SHORT).show();

            // The local profile takes the values from the text fields, not from the server's
            // answer.
            mApp.myProfile.mUserName = mNickNameText.getText().toString();
            mApp.myProfile.mUserPhoneNumber = mPhoneNumberText.getText().toString();

            // Drop the cached profile image so the new one is loaded next time
            String userImageURI = Alvitra.serverAddr + "image/profile?id=" + mApp.myProfile.mUserIdInternal;
            // Both caches are keyed by the same URI that onCreateView displays, so the next
            // display fetches the new picture from the server.
            DiskCacheUtils.removeFromCache(userImageURI, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(Alvitra.serverAddr + "image/profile?id=" + mApp.myProfile.mUserIdInternal, mApp.mImageLoader.getMemoryCache());

            // Leaves the edit screen once the update is stored.
            getActivity().onBackPressed();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            WaitingDialog.dismissLoadingDialog();
            Toast.makeText(getActivity(), "Sorry, there is a connection problem!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            WaitingDialog.dismissLoadingDialog();
            Toast.makeText(getActivity(), "Sorry, there is a connection problem!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        mApp = (Alvitra) getActivity().getApplication();

        mProfileView = v.findViewById(R.id.profileImageView);
        // The listener's callbacks do nothing; the image shows with the app's profile display
        // options.
        mApp.mImageLoader.displayImage(Alvitra.serverAddr + "image/profile?id=" + mApp.myProfile.mUserIdInternal, mProfileView, mApp.profileImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        mProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ImagePicker.getPickImageIntent(getActivity());
                startActivityForResult(intent, PICK_IMAGE_ID);
            }
        });

        mNickNameText = v.findViewById(R.id.nameText);
        mNameText = v.findViewById(R.id.editName);
        mEmailText = v.findViewById(R.id.emailText);
        mPhoneNumberText = v.findViewById(R.id.editPhoneNumber);
        mShippingAddrText = v.findViewById(R.id.editAddress);

        mPhoneNumberText.setText(mApp.myProfile.mUserPhoneNumber);


        mNickNameText.setText(mApp.myProfile.mUserName);
        mEmailText.setText(mApp.myProfile.mUserEmail);

        updateButton = v.findViewById(R.id.buttonUpdate);

        updateButton.setOnClickListener(new View.OnClickListener() {
            // One params object lives as long as this listener and is reused on every click. The
            // image key must therefore be removed when no picture was picked, or an earlier
            // click's image would be sent again.
            RequestParams params = new RequestParams();
            @Override
            public void onClick(View view) {

                WaitingDialog.showLoadingDialog(getActivity());

                if(bmap != null)
                {
                    params.put("image", getBase64String(bmap));
                }
                else params.remove("image");

                // Putting a key again replaces its value, so each click sends the current text.
                params.put("username", mNickNameText.getText());
                params.put("phonenumber", mPhoneNumberText.getText());
                // The answer is handled by responseHandler, which also closes the dialog shown
                // above.
                HttpRequestHelper.post("users/update_profile", params, responseHandler);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The bitmap is freed with the view, so a recreated view starts with no picked picture.
        if(bmap != null)
        {
            bmap.recycle();
        }
        bmap = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Alvitra","onactivityresult");
        // Only the picker's answer is handled; other request codes go no further than the
        // superclass.
        if(requestCode == PICK_IMAGE_ID)
        {
            if(bmap != null) {
                // The view lets go of the bitmap before it is recycled.
                mProfileView.setImageDrawable(null);
                bmap.recycle();
                bmap = null;
            }
            // The code allows for a null result, which goes to the else branch with bmap left
            // null.
            Bitmap resultBmap = ImagePicker.getImageFromResult(getContext(), resultCode, data);
            if(resultBmap != null) {
                bmap = resultBmap;
                mProfileView.setImageBitmap(bmap);
            } else {
                // The stored picture shows again, as it is the one kept.
                mApp.mImageLoader.displayImage(Alvitra.serverAddr + "image/profile?id=" + mApp.myProfile.mUserIdInternal, mProfileView, mApp.profileImageOptions);
            }
            // Redraws the image view on the UI thread after its content changed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProfileView.invalidate();
                }
            });
        }
    }

    /**
     * Encodes the bitmap as a full-quality JPEG and then as Base64 text. Base64.DEFAULT wraps
     * lines, and every 3 bytes become 4 characters, so a 30,000-byte JPEG gives 40,000 characters
     * plus line breaks.
     */
    private String getBase64String(Bitmap bmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byte_arr = baos.toByteArray();
        String img_str = Base64.encodeToString(byte_arr,  Base64.DEFAULT);
        return img_str;
    }
}
