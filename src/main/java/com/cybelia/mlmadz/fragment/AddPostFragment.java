/*
 * Lets a user write an ad description, optionally pick an image through a content chooser, and
 * post both to the backend. A picked image is decoded into the bitmap field in onActivityResult
 * and shown in ivPostImage. At send time, getParams checks whether the image view has a drawable
 * and sends either an empty image or a Base64 JPEG of that bitmap. The user id is read from the
 * session once, when the view is built. On NOTOK the fragment opens PremiumUserActivity with a TAG
 * extra of "1"; on OK it uses "2".
 */
package com.cybelia.mlmadz.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cybelia.mlmadz.R;
import com.cybelia.mlmadz.loginscreen.UserSessionManager;
import com.cybelia.mlmadz.premiumuserscreen.PremiumUserActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPostFragment extends Fragment {

    private static final String TAG = AddPostFragment.class.getSimpleName();
    /**
     * Passed to startActivityForResult and checked again in onActivityResult, so this fragment
     * only reacts to its own chooser result.
     */
    public final int CODE_GALLERY_REQUEST = 999;

    private RelativeLayout relativeLayout;
    private EditText etPostDetails;
    private ImageView ivPostImage;
    private Button btnPostAndContinue;
    private ProgressDialog progressDialog;
    private RequestQueue postRequestQueue;

    private UserSessionManager userSessionManager;

    private Bitmap bitmap;

    private String strUserID, strPostDEtails, strStatus;


    public AddPostFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_post, container, false);

        initComponent(view);

        return view;
    }

    private void initComponent(View v) {
        // The session manager and the dialog both need an Activity context, so they are built here
        // from onCreateView rather than in the constructor.
        userSessionManager = new UserSessionManager(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        relativeLayout = v.findViewById(R.id.rl_gallery);
        etPostDetails = v.findViewById(R.id.et_post_details);
        ivPostImage = v.findViewById(R.id.iv_post_image);
        btnPostAndContinue = v.findViewById(R.id.btn_post);

        // The user id is read before the listeners are attached, so strUserID is already set by
        // the time any click can send a request.
        getUserIdFromSession();
        openGallerytoSelectImage();
        postImage();
    }

    private void getUserIdFromSession() {
        HashMap<String, String> user = userSessionManager.getUserDetails();
        // HashMap.get returns null when the session has no "usr_id" entry. That null is then what
        // getParams puts under "unid".
        strUserID = user.get("usr_id");
    }

    private void openGallerytoSelectImage() {
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser lets the user choose among the apps that can supply an image. Its
                // result comes back through onActivityResult tagged with CODE_GALLERY_REQUEST.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), CODE_GALLERY_REQUEST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three checks must pass. A cancelled pick or a null Intent leaves the earlier bitmap
        // and the shown image untouched.
        if (requestCode == CODE_GALLERY_REQUEST && resultCode == Activity.RESULT_OK && data != null){
            Uri filePath = data.getData();

            try {
                InputStream inputStream = getActivity().getContentResolver().openInputStream(filePath);
                // BitmapFactory.decodeStream returns null for data it cannot decode. The view is
                // then cleared, and the next post sends an empty image.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                ivPostImage.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void postImage() {
        btnPostAndContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is read when the button is clicked and is not checked, so an
                // empty description is sent as is.
                strPostDEtails = etPostDetails.getText().toString();

                progressDialog.setMessage("Please wait");
                progressDialog.show();

                StringRequest postRequest = new StringRequest(Request.Method.POST, "http://backend.example/mlm/access.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);

                        progressDialog.dismiss();

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            strStatus = jsonObject.getString("status");

                            // NOTOK shows a retry toast and opens PremiumUserActivity with TAG
                            // "1". OK clears the form and opens it with TAG "2". Any other status
                            // does nothing visible.
                            if (strStatus.equals("NOTOK")) {

                                Toast.makeText(getContext(), "Please try again !!!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), PremiumUserActivity.class);
                                intent.putExtra("TAG", "1");
                                getActivity().startActivity(intent);

                            } else if (strStatus.equals("OK")) {

                                Toast.makeText(getContext(), "Ads Post Successfully", Toast.LENGTH_SHORT).show();

                                // Clearing the drawable makes the next post send an empty image
                                // unless a new one is picked, because getParams tests getDrawable.
                                // The bitmap field itself keeps the old image.
                                ivPostImage.setImageBitmap(null);
                                etPostDetails.setText("");

                                Intent intent = new Intent(getActivity(), PremiumUserActivity.class);
                                intent.putExtra("TAG", "2");
                                getActivity().startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error));
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "Please try again !!!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> postParams = new HashMap<String, String>();

                        // No drawable means no image was picked, or the form was cleared after a
                        // successful post. The two branches differ only in the "image" value.
                        if (ivPostImage.getDrawable() == null){
                            postParams.put("type", "post_ads");
                            postParams.put("unid", strUserID);
                            postParams.put("descrp", strPostDEtails);
                            postParams.put("image", "");

                            Log.d(TAG, "Data : " + postParams);

                        }else {
                            postParams.put("type", "post_ads");
                            postParams.put("unid", strUserID);
                            postParams.put("descrp", strPostDEtails);
                            // The encoded image comes from the bitmap field, which holds the last
                            // image decoded in onActivityResult.
                            postParams.put("image", imageToString(bitmap));

                            Log.d(TAG, "Data : " + postParams);
                        }

                        return postParams;
                    }
                };
                // Uploads use the same 100-second initial timeout and default retries as the other
                // requests.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The queue is created lazily on the first post and reused for later posts.
                if (postRequestQueue == null) postRequestQueue = Volley.newRequestQueue(getActivity());
                postRequestQueue.add(postRequest);
            }
        });
    }

    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 100. Base64 grows the data by about 4/3, so a
        // 300,000-byte JPEG becomes roughly 400,000 characters. Base64.DEFAULT also inserts line
        // breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
}
