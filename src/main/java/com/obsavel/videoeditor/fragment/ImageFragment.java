/*
 * Shows one image, passed in as a serialized ImageDetail, in a zoomable PhotoView loaded through
 * Glide. newInstance stores the detail in the arguments bundle under "image", onCreate reads it
 * back, and onCreateView picks the source to load.
 */
package com.obsavel.videoeditor.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.view.photoview.PhotoView;
import com.obsavel.videoeditor.windowmanager.ImageDetail;

public class ImageFragment extends Fragment {

    private ImageDetail imageInfo;

    PhotoView photoView;

    /**
     * The detail goes into the arguments rather than a field so it is restored when the system
     * re-creates the fragment through its no-argument constructor.
     */
    public static ImageFragment newInstance(ImageDetail imageInfo) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("image", imageInfo);
        imageFragment.setArguments(bundle);
        return imageFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The "image" key must match the one written in newInstance.
            imageInfo = (ImageDetail) getArguments().getSerializable("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentFragmentView = inflater.inflate(R.layout.fragment_image_look, container, false);
        photoView = (PhotoView) currentFragmentView.findViewById(com.google.android.material.R.id.image);

        String currentPath = imageInfo.getImagePath();
        // On Android 10 (Q) and later a non-empty uri string is parsed and loaded as a content
        // URI; a null or empty uri, which TextUtils.isEmpty treats alike, falls back to the path.
        // Below Q the path is always used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String uriString = imageInfo.uri;
            if (!TextUtils.isEmpty(uriString)) {
                Uri imageContentUri = Uri.parse(uriString);
                Glide.with(getContext()).load(imageContentUri).into(photoView);
            } else {
                Glide.with(getContext()).load(currentPath).into(photoView);
            }
        } else {
            Glide.with(getContext()).load(currentPath).into(photoView);
        }

        return currentFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
